package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A pick list shown as a dialog (so it needs no anchor); the listener gets the id and name of the
 * picked item.
 */
public class ItemMenu
{
	public interface Listener
	{
		void onItemPicked(int id, String name);
	}

	private final Activity activity;
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<Integer> ids = new ArrayList<Integer>();
	private int selected = -1;
	private Listener listener;
	private TextUtils.TruncateAt ellipsize;

	public ItemMenu(Activity activity, View anchor)
	{
		this.activity = activity;
	}

	// a dialog list has no room for the icon: it is not shown
	public void addItem(IconInfo icon, String name, int id, IconPosition position)
	{
		names.add(name);
		ids.add(id);
	}

	public int getCount()
	{
		return names.size();
	}

	// marks the item with that id; the dialog list scrolls to a marked item by itself
	public void selectItem(int id, boolean select, boolean scrollTo)
	{
		if (select)
			selected = ids.indexOf(id);
	}

	public ItemMenu setListener(Listener listener)
	{
		this.listener = listener;
		return this;
	}

	public ItemMenu setEllipsize(TextUtils.TruncateAt where)
	{
		ellipsize = where;
		return this;
	}

	public void show()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, names)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setSingleLine(true);
				tv.setEllipsize(ellipsize);
				return tv;
			}
		};
		new AlertDialog.Builder(activity)
			.setSingleChoiceItems(adapter, selected, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					if (listener != null)
						listener.onItemPicked(ids.get(which), names.get(which));
				}
			})
			.show();
	}
}
