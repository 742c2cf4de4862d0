package net.ixletro.android.tasker;

import android.os.Build;

public class FeatureHelper
{
	// notification action buttons (the custom notification tasks) came with Jelly Bean
	public static boolean supportsNotificationTasks()
	{
		return AppUtilities.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
