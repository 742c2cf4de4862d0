package net.ixletro.android.tasker;

import android.content.res.Resources;

public class ClockAlarmHelper
{
	// one label per ClockAlarmMode, in its order
	public static String[] getLabels(Resources res)
	{
		return res.getStringArray(R.array.settings_clock_alarm_modes);
	}
}
