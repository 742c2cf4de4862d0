package net.ixletro.android.tasker;

import android.content.Context;

public class InputHelper
{
	// true when the device has a default input method to type with
	public static boolean isConfigured(Context context)
	{
		return android.provider.Settings.Secure.getString(context.getContentResolver(),
			android.provider.Settings.Secure.DEFAULT_INPUT_METHOD) != null;
	}
}
