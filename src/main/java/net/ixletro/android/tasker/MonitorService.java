package net.ixletro.android.tasker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * Runs, through ExecuteService, the task of each enabled profile that an event completes. On/off is
 * the preference "monitorOn" (default on). eventType 9989 runs the task named by "task_name" in the
 * ACTION_TASK extras ("eventExt"). Started by ServiceInitializer while on, it shows the monitor notification.
 */
public class MonitorService extends Service
{
	private static final String TAG = "M";
	static final String PREF_ENABLED = "monitorOn";
	static final int EVENT_TRIGGER = 9981;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startForeground(1, buildNotification(this));
		if (intent != null)
			handleIntent(this, intent, -1);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public static boolean isEnabled(Context context)
	{
		return AppUtilities.getPrefs(context).getBoolean(PREF_ENABLED, true);
	}

	public static void setEnabled(Context context, boolean on)
	{
		AppUtilities.getPrefs(context).edit().putBoolean(PREF_ENABLED, on).commit();
	}

	// store: the monitor stays off until turned on again
	public static void stop(Context context, boolean store)
	{
		Log.info(TAG, "stop");
		if (store)
			setEnabled(context, false);
		context.stopService(new Intent(context, MonitorService.class));
	}

	public static String getDefaultNotificationIcon(Context context)
	{
		return "icon_default";
	}

	// Settings' icon and pulldown position ("sbl": Top, Normal, Bottom), a button for each custom task while "notactions" is on, and a stop button
	private static Notification buildNotification(Context context)
	{
		SharedPreferences prefs = AppUtilities.getPrefs(context);
		Notification.Builder builder;
		if (AppUtilities.getSdkVersion() >= 26)
		{
			NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(TAG, context.getString(R.string.s1509), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, TAG);
		}
		else
			builder = new Notification.Builder(context);

		int[] priorities = { Notification.PRIORITY_HIGH, Notification.PRIORITY_DEFAULT, Notification.PRIORITY_MIN };
		builder.setSmallIcon(context.getResources().getIdentifier(prefs.getString("cust_notification", getDefaultNotificationIcon(context)), "drawable", context.getPackageName()))
			.setContentTitle(context.getString(R.string.app_name))
			.setPriority(priorities[prefs.getInt("sbl", 0)])
			.setOngoing(true);
		for (int i = 0; i < 3; i++)
		{
			String task = Settings.getCustomNotTask(context, i);
			if (!TextUtils.isEmpty(task) && Settings.isNotActionsMonitor(context))
				builder.addAction(0, task, buttonIntent(context, 2, new Uri.Builder().scheme("task").authority(task).build()));
		}
		builder.addAction(0, context.getString(R.string.button_label_stop), buttonIntent(context, 1, null));
		return builder.build();
	}

	// ReceiverStaticInternal handles the buttons: type 1 stops the monitor, type 2 runs the task the data names
	private static PendingIntent buttonIntent(Context context, int type, Uri data)
	{
		Intent i = new Intent("net.ixletro.android.tasker.MNUM", data, context, ReceiverStaticInternal.class).putExtra("type", type);
		return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	// handled here at once, as onStartCommand would: the receivers need no running service to be heard
	public static void sendServiceIntent(Context context, Intent intent)
	{
		handleIntent(context, intent, -1);
	}

	public static void handleEventIntent(Context context, Intent intent, int profileId)
	{
		handleIntent(context, intent, profileId);
	}

	public static void handleUserEventIntent(Context context, Intent intent, int profileId)
	{
		handleIntent(context, intent, profileId);
	}

	// an eventType as its number ("9981:92" for trigger 92), else the intent's action
	static String getEventName(Intent intent)
	{
		int type = intent.getIntExtra("eventType", -1);
		if (type == -1)
			return intent.getAction();
		if (type == EVENT_TRIGGER)
			return type + ":" + intent.getIntExtra("tcode", -1);
		return String.valueOf(type);
	}

	// profileId -1: every enabled profile waiting for this event; else that profile
	private static void handleIntent(Context context, Intent intent, int profileId)
	{
		if (!isEnabled(context))
		{
			Log.debug(TAG, "disabled, ignore " + intent);
			return;
		}

		TaskRegistry reg = TaskRegistryProvider.getRegistry(context);
		String event = getEventName(intent);

		if (profileId == -1 && "9989".equals(event))
		{
			Bundle ext = intent.getBundleExtra("eventExt");
			String name = (ext == null) ? null : ext.getString("task_name");
			if (reg.hasTask(name))
				ExecuteService.launchTask(context, reg.getTask(name), null, "ext", false);
			else
				Log.warn(TAG, "ACTION_TASK: unknown task: " + name);
			return;
		}

		// the event's text and flag values whose keys are variable names reach the task as local variables, e.g. a notification's "title" as %title
		Bundle vars = new Bundle(), ext = intent.getExtras();
		if (ext != null)
			for (String key : ext.keySet())
				if ((ext.get(key) instanceof String || ext.get(key) instanceof Boolean) && key.matches("[A-Za-z_]\\w*"))
					vars.putString("%" + key, String.valueOf(ext.get(key)));
		if (intent.hasExtra("tvalue"))
			vars.putString("%value", intent.getStringExtra("tvalue"));

		for (Profile p : reg.getProfiles())
		{
			if (!p.isEnabled() || (profileId == -1 ? !String.valueOf(event).equals(p.getEvent()) : p.getId() != profileId))
				continue;
			Task task = reg.getTask(p.getTaskId());
			if (task == null)
				Log.warn(TAG, "profile " + p.getId() + ": no task " + p.getTaskId());
			else
				ExecuteService.launchTask(context, task, new Bundle(vars), "profile " + p.getId(), false);
		}
	}
}
