package net.ixletro.android.tasker;

import android.app.Notification;
import android.app.NotificationManager;

public class PrefValueConverter
{
	/**
	 * "ipn" was kept as a notification priority (MIN -2 .. MAX 2); it is now a notification
	 * importance (MIN 1 .. MAX 5), step for step.
	 */
	public static int convert(int priority)
	{
		return priority - Notification.PRIORITY_MIN + NotificationManager.IMPORTANCE_MIN;
	}
}
