package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;

/** Triggers (a notification button, a voice result) reach the monitor as eventType 9981 with "tcode" and "tvalue". */
public class NotificationHelper
{
	public static void trigger(Context context, int code)
	{
		triggerWithValue(context, code, null);
	}

	public static void triggerWithValue(Context context, int code, String value)
	{
		Intent intent = new Intent(context, MonitorService.class);
		intent.putExtra("eventType", MonitorService.EVENT_TRIGGER);
		intent.putExtra("tcode", code);
		intent.putExtra("tvalue", value);
		MonitorService.sendServiceIntent(context, intent);
	}
}
