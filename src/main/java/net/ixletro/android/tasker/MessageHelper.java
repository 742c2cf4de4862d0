package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

/**
 * Information dialogs. An optional one has a "don't show again" box; once ticked, that text is
 * not shown again until its version is raised.
 */
public class MessageHelper
{
	public static void showInfo(Activity activity, int textId)
	{
		new AlertDialog.Builder(activity)
			.setMessage(ResourceHelper.getString(activity, textId))
			.setPositiveButton(R.string.button_label_ok, null)
			.show();
	}

	/**
	 * version: the text's version, remembered with the tick; level: how important the text is,
	 * only 1 (information) so far.
	 */
	public static void showOptionalInfo(Activity activity, final int version, int textId, int level)
	{
		final SharedPreferences state = activity.getSharedPreferences(PrefNames.UI_STATE, 0);
		final String key = "noInfo" + textId;

		if (state.getInt(key, 0) < version)
		{
			final CheckBox dontShow = new CheckBox(activity);
			dontShow.setText(R.string.settings_dont_show_again);

			new AlertDialog.Builder(activity)
				.setMessage(ResourceHelper.getString(activity, textId))
				.setView(dontShow)
				.setPositiveButton(R.string.button_label_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (dontShow.isChecked())
							state.edit().putInt(key, version).commit();
					}
				})
				.show();
		}
	}
}
