package net.ixletro.android.tasker;

import android.widget.EditText;

// a task picked for a custom notification task slot: its name fills the slot's field
public class TaskChosenListener implements ItemMenu.Listener
{
	private final Settings settings;
	private final EditText edit;

	public TaskChosenListener(Settings settings, EditText edit)
	{
		this.settings = settings;
		this.edit = edit;
	}

	@Override
	public void onItemPicked(int id, String name)
	{
		edit.setText(name);
		// preselected next time the chooser opens
		settings.prefs.edit().putInt("lTsk", id).commit();
	}
}
