package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.List;

/**
 * One hit of a guide search: a page, whose children are its excerpts, or an excerpt with its text.
 */
public class SearchResult
{
	public final DocCategory category;
	public final String title;
	public final boolean expanded;
	public final String file;
	public String text;
	public final List<SearchResult> children = new ArrayList<SearchResult>();

	public SearchResult(DocCategory category, String title, boolean expanded, String file)
	{
		this.category = category;
		this.title = title;
		this.expanded = expanded;
		this.file = file;
	}

	public void addChild(SearchResult child)
	{
		children.add(child);
	}
}
