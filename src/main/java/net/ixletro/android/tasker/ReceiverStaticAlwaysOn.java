/*
 * Routes broadcasts received by this static receiver according to their action. Voice-recognition
 * results fire one notification trigger, with or without a value. Package changes either restart
 * monitoring for this app or refresh app data for other packages. Plugin-finished and the
 * "WILLYUM" action are redirected to ExecuteService. Boot completion initialises services and, if
 * monitoring is enabled, passes the boot event on. "AWAKEY" releases all wake locks.
 */
package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

public class ReceiverStaticAlwaysOn extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String intentAction = intent.getAction();

		if (intentAction == null)
			Log.error("ReceiverStaticAlwaysOn", "null action");
		else if (intentAction.equals("net.ixletro.android.tasker.RECCY"))
		{
			// Joins results with commas; for example, ["call home", "call hope"] gives "call
			// home,call hope". An empty list or a missing extra fires the trigger without a value.
			String results = "";

			if (intent.hasExtra(RecognizerIntent.EXTRA_RESULTS))
			{
				ArrayList<String> voiceResults =  intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (AppUtilities.isEmpty(voiceResults))
				{
					Log.debug("ReceiverStaticAlwaysOn", intentAction+": no results");
					NotificationHelper.trigger(context, 92);
				}
				else
				{
					for (String s: voiceResults)
					{
						if (results.length() > 0)
							results += ",";
						results += s;
					}
					NotificationHelper.triggerWithValue(context, 92, results);
				}
			}
			else
			{
				Log.debug("ReceiverStaticAlwaysOn", "voice recognition failed");
				NotificationHelper.trigger(context, 92);
			}
		}
		else if (intentAction.equals("android.intent.action.PACKAGE_ADDED") ||
				intentAction.equals("android.intent.action.PACKAGE_REPLACED") ||
				intentAction.equals("android.intent.action.PACKAGE_REMOVED"))
		{
			Uri uri = intent.getData();
			// The package name is the scheme-specific part of the package: data URI; a null URI
			// leaves pkg null, which counts as another package.
			String pkg = (uri==null ? null : uri.getSchemeSpecificPart());
			if (pkg != null && pkg.equals(context.getPackageName()))
			{
				// For this app's own package only a replacement matters, and only while monitoring
				// is enabled; it sends MonitorService event 9995.
				if (intentAction.equals("android.intent.action.PACKAGE_REPLACED") && MonitorService.isEnabled(context))
				{
					Intent mIntent = new Intent(context, MonitorService.class);
					mIntent.putExtra("eventType", 9995);
					MonitorService.sendServiceIntent(context, mIntent);
				}
			}
			else
			{
				// Any change to another package resets AppSelect static data, reinitialises
				// services and reloads resources.
				Log.debug("ReceiverStaticAlwaysOn", "reinit static data");
				AppSelect.resetStaticData();
				ServiceInitializer.reinit(context);
				ResourceHelper.reload(context);
			}
		}
		else if (intentAction.equals("net.ixletro.android.tasker.ACTION_PLUGIN_FINISHED"))
		{
			// Points the received intent at ExecuteService before handing it over.
			intent.setComponent(new ComponentName(context.getPackageName(), ExecuteService.class.getName()));
			ExecuteService.handleIntent(context, intent);
		}
		else if (intentAction.equals("net.ixletro.android.tasker.WILLYUM"))
		{
			intent.setComponent(new ComponentName(context.getPackageName(), ExecuteService.class.getName()));
			ExecuteService.handleIntent(context, intent);
		}
		else if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED))
		{
			// Initialisation runs on every boot; the boot event reaches MonitorService only when
			// monitoring is enabled.
			ServiceInitializer.init(context, "ReceiverStaticAlwaysOn.onReceive");
			Log.debug("ReceiverStaticAlwaysOn", "------------------ BOOT COMPLETED-----------------");

			if (MonitorService.isEnabled(context))
				MonitorService.handleEventIntent(context, intent, -1);
		}
		else if (intentAction.equals("net.ixletro.android.tasker.AWAKEY"))
		{
			Log.debug("ReceiverStaticAlwaysOn", "releaseAll()");
			WakeLockManager.releaseAll();
			Log.debug("ReceiverStaticAlwaysOn", "releaseAll() done");
		}
		else
			Log.error("ReceiverStaticAlwaysOn", "unhandled action: "+intentAction);
	}
}
