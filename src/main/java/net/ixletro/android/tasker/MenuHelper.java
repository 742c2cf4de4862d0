/*
 * Adds action-bar menu items with an icon and label, shown as actions when there is room, and
 * toggles the action bar's home-as-up button. Every addItem variant ends in add.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.view.Menu;
import android.view.MenuItem;

public class MenuHelper
{
	public static void setHomeEnabled(Activity activity, boolean enabled)
	{
		ActionBar actionBar = activity.getActionBar();
		// getActionBar is null for themes without an action bar, and nothing happens then.
		if (actionBar != null)
		{
			actionBar.setHomeButtonEnabled(enabled);
			actionBar.setDisplayHomeAsUpEnabled(enabled);
		}
	}

	// iconAttr is a theme attribute naming the icon drawable
	public static void addItem(Activity activity, int id, Menu menu, int labelId, int iconAttr)
	{
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { iconAttr });
		// This is 0 when the theme does not define the attribute, and add then leaves the item
		// without an icon.
		int iconId = a.getResourceId(0, 0);
		// Recycled before add, since a TypedArray must be returned once it has been read.
		a.recycle();
		add(menu, id, ResourceHelper.getString(activity, labelId), iconId);
	}

	// the close item
	public static void addItem(Activity activity, int id, Menu menu)
	{
		add(menu, id, activity.getString(R.string.shared_close), android.R.drawable.ic_menu_close_clear_cancel);
	}

	// the back item
	public static void addNavItem(Activity activity, int id, Menu menu)
	{
		add(menu, id, activity.getString(R.string.shared_back), android.R.drawable.ic_media_previous);
	}

	static void add(Menu menu, int id, String label, int iconId)
	{
		MenuItem item = menu.add(0, id, 0, label);
		if (iconId != 0)
			item.setIcon(iconId);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
}
