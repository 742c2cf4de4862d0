/*
 * Accepts the task-running broadcast and forwards it to MonitorService as event 9989. The
 * forwarded intent carries both the extras bundle, under "eventExt", and the whole original
 * intent. Broadcasts with no extras, another action or no action are only logged.
 */
package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ReceiverStaticRunTasks extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String intentAction = intent.getAction();

		if (intentAction == null)
			Log.warn("ReceiverStaticRunTasks", "received null action");
		else if (intentAction.equals("net.ixletro.android.tasker.ACTION_TASK"))
		{
			Bundle iBundle = intent.getExtras();
			// An intent without extras is rejected here and nothing is sent.
			if (iBundle != null)
			{
				Intent mintent = new Intent(context, MonitorService.class);
				mintent.putExtra("eventType", 9989);
				mintent.putExtra("eventExt", iBundle);
				mintent.putExtra("TaskerIntentIntentExtra", intent);
				MonitorService.sendServiceIntent(context, mintent);
			}
			else
				Log.error("ReceiverStaticRunTasks", "no intent extras");
		}
		else
			Log.error("ReceiverStaticRunTasks", "action code unhandled:"+intentAction);
	}
}
