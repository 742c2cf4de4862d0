package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.File;

/**
 * The typed icon choices: a dialog holding the EditText, whose OK and cancel end as ImageSelect's
 * result with request code REQUEST.
 */
public class ImageRequest
{
	static final int REQUEST = 50;

	public static void showInputDialog(final ImageSelect view, EditText edit, boolean multiLine)
	{
		edit.setSingleLine(!multiLine);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				view.onActivityResult(REQUEST,
						(which == DialogInterface.BUTTON_POSITIVE) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			}
		};

		new AlertDialog.Builder(view)
				.setTitle(ResourceHelper.getString(view, view.asFilePath ? 1856 : 1880))
				.setView(edit)
				.setPositiveButton(R.string.button_label_ok, listener)
				.setNegativeButton(R.string.button_label_cancel, listener)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						view.onActivityResult(REQUEST, Activity.RESULT_CANCELED, null);
					}
				})
				.show();
	}

	public static boolean isOwnRequest(int requestCode)
	{
		return requestCode == REQUEST;
	}

	/**
	 * True when the dialog was confirmed with more than minLength characters in the edit, trimmed
	 * first when trim is set.
	 */
	public static boolean handleResult(int requestCode, int resultCode, Intent data, ContentResolver resolver,
			EditText edit, int minLength, boolean trim)
	{
		if (resultCode != Activity.RESULT_OK || edit == null)
			return false;

		if (trim)
			edit.setText(edit.getText().toString().trim());

		return edit.length() > minLength;
	}

	/**
	 * The typed text as a file URI (asFilePath) or as it was typed.
	 */
	public static Uri buildUri(Context ctx, String text, boolean asFilePath)
	{
		return asFilePath ? Uri.fromFile(new File(text)) : Uri.parse(text);
	}
}
