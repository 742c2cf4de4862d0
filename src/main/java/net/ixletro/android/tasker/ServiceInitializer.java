package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/** Run once the app has started (boot, or a screen of its own): the static receivers act, and the monitor follows the settings. */
public class ServiceInitializer
{
	// the dynamic receivers of the profiles waiting for an intent, and the application they are registered on
	private static final ArrayList<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	private static Context registeredOn = null;

	public static void init(Context context, String caller)
	{
		Log.debug("ServiceInitializer", "init from " + caller);
		ReceiverStaticInternal.setDisabled(false);
		ReceiverStaticCallRewriter.setDisabled(false);
		registerReceivers(context.getApplicationContext());
		// while enabled and in the foreground ("mFn"), the monitor runs as a started service showing its notification
		Intent monitor = new Intent(context, MonitorService.class);
		if (MonitorService.isEnabled(context) && AppUtilities.getPrefs(context).getBoolean("mFn", true))
		{
			if (AppUtilities.getSdkVersion() >= 26)
				context.startForegroundService(monitor);
			else
				context.startService(monitor);
		}
		else
			context.stopService(monitor);
	}

	// one receiver for each enabled profile whose event is an intent action: system ("android.") or user-named;
	// the app's own actions reach the monitor through its static receivers and the notification bridge
	private static synchronized void registerReceivers(Context app)
	{
		if (app == registeredOn)
			for (BroadcastReceiver r : receivers)
				app.unregisterReceiver(r);
		else
		{
			// from Android 8 package changes reach only registered receivers
			IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			packages.addAction(Intent.ACTION_PACKAGE_REPLACED);
			packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
			packages.addDataScheme("package");
			register(app, new ReceiverStaticAlwaysOn(), packages);
		}
		receivers.clear();
		registeredOn = app;
		for (Profile p : TaskRegistryProvider.getRegistry(app).getProfiles())
		{
			String event = p.getEvent();
			if (!p.isEnabled() || event == null || event.matches("\\d+(:.*)?") || event.startsWith(app.getPackageName() + "."))
				continue;
			BroadcastReceiver r = event.startsWith("android.") ? new ReceiverDynamic(false, new ProfileStore(p, 1)) : new ReceiverDynamicUser(false, new ProfileStore(p, 1));
			register(app, r, new IntentFilter(event));
			receivers.add(r);
		}
	}

	private static void register(Context app, BroadcastReceiver r, IntentFilter filter)
	{
		if (AppUtilities.getSdkVersion() >= 33)
			app.registerReceiver(r, filter, Context.RECEIVER_EXPORTED);
		else
			app.registerReceiver(r, filter);
	}

	// the registry is read afresh each time, so the start-up state and the receivers are set again
	public static void reinit(Context context)
	{
		init(context, "reinit");
	}
}
