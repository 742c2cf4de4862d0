/*
 * Shows a titled AlertDialog list and reports the tapped index and label to a Callback, or -1 and
 * null on cancel. create only stores the callback and title. setItems must be called before show,
 * because show hands the current array to the builder and onClick indexes that same array.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

/**
 * A list of choices under a title; a cancel reports index -1 and a null label.
 */
public class ChoiceDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
{
	public interface Callback
	{
		void onChoice(int index, String label);
	}

	private final Callback callback;
	private final int titleId;
	/**
	 * Empty by default, so show without setItems gives an empty list rather than a null array.
	 */
	private String[] items = new String[0];

	private ChoiceDialog(Callback callback, int titleId)
	{
		this.callback = callback;
		this.titleId = titleId;
	}

	public static ChoiceDialog create(Activity activity, Callback callback, int titleId)
	{
		return new ChoiceDialog(callback, titleId);
	}

	public ChoiceDialog setItems(String[] items)
	{
		this.items = items;
		return this;
	}

	public ChoiceDialog setItems(List<String> items)
	{
		return setItems(items.toArray(new String[0]));
	}

	public void show(Activity activity)
	{
		new AlertDialog.Builder(activity)
			.setTitle(ResourceHelper.getString(activity, titleId))
			.setItems(items, this)
			.setOnCancelListener(this)
			.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// which is the position in the array that was handed to the builder.
		callback.onChoice(which, items[which]);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		callback.onChoice(-1, null);
	}
}
