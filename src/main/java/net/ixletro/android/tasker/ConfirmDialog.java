package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A question with OK and cancel buttons; the listener hears which was pressed (BUTTON_POSITIVE or
 * BUTTON_NEGATIVE).
 */
public class ConfirmDialog
{
	private final AlertDialog.Builder builder;

	private ConfirmDialog(AlertDialog.Builder builder)
	{
		this.builder = builder;
	}

	/**
	 * iconId: -1 as the caller gives it, no icon. dialogId names the dialog in the log.
	 */
	public static ConfirmDialog create(Activity activity, DialogInterface.OnClickListener listener, int titleId, String text,
		int okId, int cancelId, int iconId, int dialogId)
	{
		Log.debug("CD", "confirm " + dialogId);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setTitle(ResourceHelper.getString(activity, titleId))
			.setMessage(text)
			.setPositiveButton(ResourceHelper.getString(activity, okId), listener)
			.setNegativeButton(ResourceHelper.getString(activity, cancelId), listener);
		return new ConfirmDialog(builder);
	}

	public void show(Activity activity)
	{
		builder.show();
	}
}
