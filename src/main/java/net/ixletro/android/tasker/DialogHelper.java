/*
 * Builds a new AlertDialog.Builder on each show, lets the listener set the title, text and
 * buttons, and then shows the dialog; this class itself adds no content.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows an AlertDialog whose content the listener sets up.
 */
public class DialogHelper
{
	public interface Listener
	{
		void onCreateDialog(Activity activity, AlertDialog.Builder builder);
	}

	private final Listener listener;

	private DialogHelper(Listener listener)
	{
		this.listener = listener;
	}

	public static DialogHelper create(Listener listener)
	{
		return new DialogHelper(listener);
	}

	public void show(Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		listener.onCreateDialog(activity, builder);
		builder.show();
	}
}
