package net.ixletro.android.tasker;

/**
 * How HTMLView shows a page. The intent carries the ordinal, so the order is fixed.
 */
public enum DocStyle
{
	Inform,
	InformWithAccept,
	Confirm
}
