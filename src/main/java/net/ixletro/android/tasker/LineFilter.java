package net.ixletro.android.tasker;

/**
 * Decides which lines of a guide page match a search.
 */
public interface LineFilter
{
	boolean accept(String line);
}
