/*
 * Small wrappers around NotificationListenerService calls, gated by SDK level: isAvailable reports
 * 21 or higher, and requestRebind does nothing below 24.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.service.notification.NotificationListenerService;

/**
 * Listener calls from SDK 21 on; the rebind request from SDK 24.
 */
public class LollipopUtil
{
	public static boolean isAvailable()
	{
		return AppUtilities.getSdkVersion() >= 21;
	}

	public static int getInterruptionFilter(NotificationListenerService service)
	{
		// Not checked here: these listener calls need SDK 21, which isAvailable tests.
		return service.getCurrentInterruptionFilter();
	}

	public static void requestInterruptionFilter(NotificationListenerService service, int filter)
	{
		service.requestInterruptionFilter(filter);
	}

	public static void requestRebind(NotificationListenerService service, ComponentName cn)
	{
		if (AppUtilities.getSdkVersion() >= 24)
			NotificationListenerService.requestRebind(cn);
	}
}
