/*
 * A click handler that opens the task chooser in Settings for one slot, passing that slot's edit
 * field from customNotTaskEdits so the chosen task fills it.
 */
package net.ixletro.android.tasker;

import android.view.View;

// the "choose" button of a custom notification task slot (0..2)
public class CustomTaskChooseListener implements View.OnClickListener
{
	private final Settings settings;
	private final int slot;

	public CustomTaskChooseListener(Settings settings, int slot)
	{
		this.settings = settings;
		this.slot = slot;
	}

	@Override
	public void onClick(View view)
	{
		Settings.showTaskChooser(settings, view, settings.customNotTaskEdits[slot]);
	}
}
