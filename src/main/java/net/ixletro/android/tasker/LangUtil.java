package net.ixletro.android.tasker;

import android.content.SharedPreferences;

public class LangUtil
{
	/**
	 * The languages the user guide is written in, codes of R.array.languages_short.
	 */
	private static final String [] GUIDE_LANGS = { "en", "de", "fr" };

	public static String getLang(SharedPreferences prefs)
	{
		return prefs.getString("lang", "en");
	}

	public static boolean hasUserGuide(String code)
	{
		return AppUtilities.indexOf(code, GUIDE_LANGS) != -1;
	}
}
