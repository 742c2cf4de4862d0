package net.ixletro.android.tasker;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the page files of the user guide.
 */
public class DocFileFilter implements FileFilter
{
	@Override
	public boolean accept(File file)
	{
		return file.isFile() && file.getName().endsWith(".html");
	}
}
