/*
 * Reads the primary text colour from a context's current theme.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public class ThemeColors
{
	// the primary text colour of the context's theme
	public static int getTextColour(Context context)
	{
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
		// Black is used when the theme doesn't set the attribute, and the array is recycled once
		// read.
		int colour = a.getColor(0, Color.BLACK);
		a.recycle();
		return colour;
	}
}
