package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Menu;

public class ActionBarHelper
{
	public static ActionBar setup(Activity activity, boolean homeAsUp)
	{
		ActionBar actionBar = activity.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		return actionBar;
	}

	// item id: the revert item (back to the values at the start of the screen)
	public static void addMenuItems(Activity activity, int id, Menu menu)
	{
		MenuHelper.add(menu, id, activity.getString(R.string.shared_revert), android.R.drawable.ic_menu_revert);
	}
}
