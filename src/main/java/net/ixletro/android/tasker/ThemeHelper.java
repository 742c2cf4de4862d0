package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;

/**
 * The "theme" preference is an index into the styles below, in the order of the theme spinner.
 */
public class ThemeHelper
{
	private static final int[] themeIds = { R.style.AppTheme, R.style.AppTheme_Dark };
	private static final int[] dividerColorIds = { R.color.shared_divider_light, R.color.shared_divider_dark };

	// the selected theme index
	public static int getTheme(Context context)
	{
		return AppUtilities.getPrefs(context).getInt("theme", ThemeDefaults.DEFAULT_THEME);
	}

	public static int getThemeId(Context context)
	{
		return themeIds[getTheme(context)];
	}

	public static void applyTheme(Activity activity, int theme)
	{
		activity.setTheme(themeIds[theme]);
	}

	public static String[] getThemeNames(Context context)
	{
		return ResourceHelper.getStrings(context, R.array.shared_theme_names);
	}

	public static int getDividerColorId(Context context)
	{
		return dividerColorIds[getTheme(context)];
	}
}
