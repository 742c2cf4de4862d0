/*
 * Fetches a system service and logs a warning when it is missing, and shows a help dialog with an
 * OK button.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class ServiceLocator
{
	public static Object getService(Context context, String name, String tag, String why)
	{
		// Returns null when the service is unavailable; the tag and reason only shape the log
		// line.
		Object service = context.getSystemService(name);
		if (service == null)
			Log.warn(tag, why + ": no service " + name);
		return service;
	}

	public static void showHelp(Activity activity, int titleId, int textId)
	{
		new AlertDialog.Builder(activity)
			.setTitle(ResourceHelper.getString(activity, titleId))
			.setMessage(ResourceHelper.getString(activity, textId))
			.setPositiveButton(R.string.button_label_ok, null)
			.show();
	}
}
