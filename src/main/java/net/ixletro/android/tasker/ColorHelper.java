/*
 * Reads a color resource with the theme-aware getColor from API 23, and the one-argument form
 * before that.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;

public class ColorHelper
{
	@SuppressWarnings("deprecation")
	public static int getColor(Resources r, int id, Resources.Theme theme)
	{
		return (AppUtilities.getSdkVersion() >= 23) ? r.getColor(id, theme) : r.getColor(id);
	}
}
