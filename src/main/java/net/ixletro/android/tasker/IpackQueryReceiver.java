package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Result receiver of the ordered QUERY_ICONS broadcast: the pack puts its icons (name → resource
 * id) in the result extras.
 */
public class IpackQueryReceiver extends BroadcastReceiver
{
	private final ImageSelect view;
	private final String pkg;

	public IpackQueryReceiver(ImageSelect view, String pkg)
	{
		this.view = view;
		this.pkg = pkg;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle icons = getResultExtras(false);
		if (icons == null || icons.isEmpty())
		{
			Log.warn("IQR", "no icons from " + pkg);
			view.finishSafely();
		}
		else
			view.showIpackIcons(pkg, icons);
	}
}
