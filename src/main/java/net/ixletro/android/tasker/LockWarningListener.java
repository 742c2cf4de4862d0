package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.DialogInterface;

// the warning on a newly set lock code: OK leaves the screen with the settings kept, cancel stays
public class LockWarningListener implements DialogInterface.OnClickListener
{
	private final Settings settings;

	public LockWarningListener(Settings settings)
	{
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			settings.setResult(Activity.RESULT_OK);
			settings.finish();
		}
	}
}
