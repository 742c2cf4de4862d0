/*
 * Thin wrappers over android.util.Log that pass each caller's tag through, plus a debug switch and
 * an intent dump. TAG is used only by isEnabled, not by the logging methods.
 */
package net.ixletro.android.tasker;

import android.content.Intent;
import android.os.Bundle;

public class Log
{
	private static final String TAG = "ixletro";

	public static void debug(String tag, String msg) { android.util.Log.d(tag, msg); }

	public static void debug(String tag, String msg, Throwable t) { android.util.Log.d(tag, msg, t); }

	public static void info(String tag, String msg) { android.util.Log.i(tag, msg); }

	/**
	 * Logs any object through String.valueOf, so null prints as "null".
	 */
	public static void info(String tag, Object o) { android.util.Log.i(tag, String.valueOf(o)); }

	public static void warn(String tag, String msg) { android.util.Log.w(tag, msg); }

	public static void warn(String tag, String msg, Throwable t) { android.util.Log.w(tag, msg, t); }

	public static void error(String tag, String msg) { android.util.Log.e(tag, msg); }

	public static void error(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }

	// debug output is on when the log level of the app's tag allows it (adb shell setprop log.tag.ixletro DEBUG)
	public static boolean isEnabled()
	{
		return android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);
	}

	/**
	 * Prints the intent, then each extra as "key: value" on its own debug line. An intent without
	 * extras logs only the first line.
	 */
	public static void dumpIntent(String tag, Intent i)
	{
		debug(tag, String.valueOf(i));
		Bundle extras = i.getExtras();
		if (extras != null)
			for (String key : extras.keySet())
				debug(tag, "  " + key + ": " + extras.get(key));
	}
}
