package net.ixletro.android.tasker;

/**
 * What a SearchResult stands for: a whole page of the user guide or one excerpt of a page.
 */
public enum DocCategory
{
	UserGuide,
	FileExcerpt
}
