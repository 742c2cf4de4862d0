/*
 * Turns internal and system broadcasts into MonitorService or ExecuteService work. Most actions
 * map to a numeric event type that is sent once at the end in a new MonitorService intent, along
 * with any extras copied into it. A few actions are passed straight to
 * MonitorService.handleEventIntent or ExecuteService, or handled here, and leave the type at -1 so
 * nothing is sent. Nothing runs when static receivers are restricted and the receiver is disabled.
 */
package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ReceiverStaticInternal extends BroadcastReceiver
{
	/**
	 * Changed through setDisabled and read only when AppUtilities.restrictStaticReceivers() is
	 * true.
	 */
	private static boolean disabled = false;

	public static void setDisabled(boolean disabled)
	{
		ReceiverStaticInternal.disabled = disabled;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (AppUtilities.restrictStaticReceivers() && disabled)
			return;

		String intentAction = intent.getAction();
		if (intentAction == null)
			Log.warn("ReceiverStaticInternal", "received null action");
		else
		{
			Log.debug("ReceiverStaticInternal", "r: " + intentAction);

			final Intent mintent = new Intent(context, MonitorService.class);
			// Stays -1 for branches that dispatch by themselves or for unknown actions, so the
			// service intent at the end is skipped.
			int monitorType = -1;
			if (intentAction.equals("net.ixletro.android.tasker.ALARUM"))
				monitorType = 9998;
			else if (intentAction.equals("com.twofortyfouram.locale.intent.action.REQUEST_QUERY"))
			{
				monitorType = 9982;
				// Query requests carry all their extras over to the service intent when there are
				// any.
				Bundle ies = intent.getExtras();
				if (ies != null)
					mintent.putExtras(ies);
			}
			else if (intentAction.equals("net.ixletro.android.tasker.CALARUM"))
			{
				monitorType = 9988;
				// Copies "csrc", or -1 when it is absent.
				mintent.putExtra("csrc",intent.getIntExtra("csrc", -1));
			}
			else if (intentAction.equals("net.ixletro.android.tasker.COOLORUM"))
				monitorType = 9984;
			else if (intentAction.equals("net.ixletro.android.tasker.QSORUM"))
			{
				MonitorService.handleEventIntent(context, intent, -1);
			}
			else if (intentAction.equals("net.ixletro.android.tasker.WIDICKYUM"))
			{
				intent.setComponent(new ComponentName(context.getPackageName(), ExecuteService.class.getName()));
				ExecuteService.handleIntent(context, intent);
			}
			else if (intentAction.equals("net.ixletro.android.tasker.MNUM"))
			{
				// Notification-button actions: type 1 stops MonitorService, type 2 launches a
				// task, and any other type is logged.
				int type = intent.getIntExtra("type", -1);
				switch (type)
				{
				case 1:
					MonitorService.stop(context, true);
					break;
				case 2: // launch
					// The task id is the authority of the data URI; unknown ids are logged and
					// nothing runs.
					String taskId = intent.getData().getAuthority();
					TaskRegistry treg = TaskRegistryProvider.getRegistry(context);
					if (treg.hasTask(taskId))
					{
						ExecuteService.launchTask(context, treg.getTask(taskId), null,"notification", false);
					}
					else
						Log.warn("ReceiverStaticInternal", "launchTaskFromNotButton: unknown task: "+taskId);
					break;
					default:
						Log.error("ReceiverStaticInternal", "unknown notification button type specified: "+type);
				}
			}
			else if (intentAction.equals("net.ixletro.android.tasker.ANOFFCHECKORUM"))
			{
				monitorType = 9999;
				// putExtras(Intent) copies all extras of the received intent into the service
				// intent.
				mintent.putExtras(intent);
			}
			else if (intentAction.equals("android.intent.action.TIME_SET"))
				monitorType = 9992;
			else if (intentAction.equals("android.intent.action.TIMEZONE_CHANGED"))
				monitorType = 9990;
			else if (intentAction.equals("android.intent.action.DATE_CHANGED"))
				monitorType = 9991;
			else if (intentAction.equals("net.ixletro.android.tasker.CCARMYUM"))
				monitorType = 9985;
			else if (intentAction.equals("net.ixletro.android.tasker.SMSEY"))
			{
				// Adds the ordered broadcast's current result code as "rcvres" before passing the
				// same intent on.
				intent.putExtra("rcvres", getResultCode());
				MonitorService.handleEventIntent(context, intent, -1);
			}
			else
				Log.error("ReceiverStaticInternal", "action code unhandled:" + intentAction);

			if (monitorType != -1)
			{
				mintent.putExtra("eventType", monitorType);
				MonitorService.sendServiceIntent(context, mintent);
			}
		}
	}
}
