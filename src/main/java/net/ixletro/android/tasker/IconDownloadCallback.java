/*
 * Reads the names in the icons_builtin string array, offers them in a choice dialog, and ends
 * ImageSelect with the picked name as a drawable resource URI of this app.
 */
package net.ixletro.android.tasker;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * The built-in icon dialog: the app's own drawables named in icons_builtin; the pick exits with
 * that drawable's android.resource URI.
 */
public class IconDownloadCallback implements TaskRunner.Callback, ChoiceDialog.Callback
{
	private final ImageSelect view;
	private List<String> names;

	public IconDownloadCallback(ImageSelect view)
	{
		this.view = view;
	}

	@Override
	public Object doInBackground(Object[] args)
	{
		// This step does no real background work: it reads the array from resources and wraps it
		// as a fixed-size list.
		return Arrays.asList(view.getResources().getStringArray(R.array.icons_builtin));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onResult(Object result)
	{
		names = (List<String>) result;
		ChoiceDialog.create(view, this, R.string.icons_select).setItems(names).show(view);
	}

	@Override
	public void onChoice(int index, String label)
	{
		if (index == -1)
			view.finishSafely();
		else
		{
			IconInfo icon = new IconInfo();
			icon.setUri(Uri.parse("android.resource://" + view.getPackageName() + "/drawable/" + names.get(index)));
			view.exitWithIcon(icon);
		}
	}
}
