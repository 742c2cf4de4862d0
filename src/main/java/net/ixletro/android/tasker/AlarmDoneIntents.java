package net.ixletro.android.tasker;

import android.content.Intent;
import android.content.pm.PackageManager;

/** The broadcast that tells an installed clock app its alarm is done (its alarm was blocked). */
public class AlarmDoneIntents
{
	// clock package, its alarm-done action
	private static final String[][] clocks = {
		{ "com.android.deskclock", "com.android.deskclock.ALARM_DONE" },
		{ "com.google.android.deskclock", "com.android.deskclock.ALARM_DONE" },
		{ "com.sec.android.app.clockpackage", "com.samsung.sec.android.clockpackage.alarm.ALARM_DONE" }
	};

	// null when no known clock app is installed
	public static Intent getDoneIntent(PackageManager pm)
	{
		for (String[] clock : clocks)
		{
			try
			{
				pm.getPackageInfo(clock[0], 0);
				return new Intent(clock[1]).setPackage(clock[0]);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// not installed
			}
		}
		return null;
	}
}
