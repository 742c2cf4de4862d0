package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;

/**
 * Hand-over from the notification listener to the monitor: holds the listener and the last
 * interrupt filter, and passes each notification on as an event.
 */
public class NotificationBridge
{
	public static final String ACTION_POSTED = "net.ixletro.android.tasker.NOTIFICATION_POSTED";
	public static final String ACTION_REMOVED = "net.ixletro.android.tasker.NOTIFICATION_REMOVED";

	private static NotificationCallback listener = null;
	private static volatile int interruptFilter = -1;

	public static void setListener(NotificationCallback l)
	{
		listener = l;
	}

	// follows the monitor through the listener, a Context once its callbacks arrive
	public static boolean isMonitoring()
	{
		return listener instanceof Context && MonitorService.isEnabled((Context) listener);
	}

	public static boolean canReadCategory()
	{
		return AppUtilities.getSdkVersion() >= 21;
	}

	public static int getInterruptFilter()
	{
		return interruptFilter;
	}

	public static void setInterruptFilter(int filter)
	{
		interruptFilter = filter;
	}

	// the listener passes null for unused
	public static void notificationPosted(Context context, String pkg, Object unused, String title, String text, String subText, String bigText, String category, boolean isNew)
	{
		Intent i = makeEvent(ACTION_POSTED, pkg, title, text, subText, bigText, category).putExtra("new", isNew);
		MonitorService.handleEventIntent(context, i, -1);
	}

	public static void notificationRemoved(Context context, String pkg, String title, String text, String subText, String bigText, String category)
	{
		Intent i = makeEvent(ACTION_REMOVED, pkg, title, text, subText, bigText, category);
		MonitorService.handleEventIntent(context, i, -1);
	}

	private static Intent makeEvent(String action, String pkg, String title, String text, String subText, String bigText, String category)
	{
		return new Intent(action)
			.putExtra("pkg", pkg)
			.putExtra("title", title)
			.putExtra("text", text)
			.putExtra("subtext", subText)
			.putExtra("bigtext", bigText)
			.putExtra("cat", category);
	}
}
