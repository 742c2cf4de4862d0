package net.ixletro.android.tasker;

import android.content.Context;

/** Run once the app has started (boot, or a screen of its own): the restricted static receivers may then act. */
public class ServiceInitializer
{
	public static void init(Context context, String caller)
	{
		Log.debug("ServiceInitializer", "init from " + caller);
		ReceiverStaticInternal.setDisabled(true);
		ReceiverStaticCallRewriter.setDisabled(true);
		NotificationBridge.setMonitoring(MonitorService.isEnabled(context));
	}

	// the registry is read afresh each time, so only the start-up state is set again
	public static void reinit(Context context)
	{
		init(context, "reinit");
	}
}
