package net.ixletro.android.tasker;

public class ThemeDefaults
{
	// index in ThemeHelper's themes: the light theme
	public static final int DEFAULT_THEME = 0;
}
