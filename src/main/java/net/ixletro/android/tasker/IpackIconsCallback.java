package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists an icon pack's icons (the keys of the bundle its receiver answered with) and offers them;
 * the pick ends as ImageSelect's result 1 with the icon name, as a pack's own picker would.
 */
public class IpackIconsCallback implements TaskRunner.Callback, ChoiceDialog.Callback
{
	static final String EXTRA_ICON_NAME = "net.ixletro.android.ipack.extras.ICON_NAME";

	private final ImageSelect view;
	private final String pkg;

	public IpackIconsCallback(ImageSelect view, String pkg)
	{
		this.view = view;
		this.pkg = pkg;
	}

	// args: package name, icons bundle
	@Override
	public Object doInBackground(Object[] args)
	{
		List<String> iconNames = new ArrayList<String>(((Bundle) args[1]).keySet());
		Collections.sort(iconNames);
		return iconNames;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onResult(Object result)
	{
		Log.debug("IIC", pkg + ": " + ((List<String>) result).size() + " icons");
		ChoiceDialog.create(view, this, R.string.icons_select).setItems((List<String>) result).show(view);
	}

	@Override
	public void onChoice(int index, String label)
	{
		if (index == -1)
			view.onActivityResult(1, Activity.RESULT_CANCELED, null);
		else
			view.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(EXTRA_ICON_NAME, label));
	}
}
