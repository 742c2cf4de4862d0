/*
 * Handles broadcasts for a receiver registered at runtime and tied to an optional profile, then
 * forwards each event to MonitorService with the profile id, or -1 without a profile. The one-shot
 * suppressed flag makes the next broadcast be skipped entirely. When abortable, an ordered
 * broadcast is aborted if there is no profile, or if the profile is enabled with an inactive count
 * of at most one. An aborted alarm-alert broadcast is followed by its done intent.
 */
package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverDynamic extends BroadcastReceiver
{
	public boolean suppressed = false, abortable = false;
	public ProfileStore profile;

	public ReceiverDynamic(boolean abortable, ProfileStore profile)
	{
		this.abortable = abortable;
		this.profile = profile;
	}

	/**
	 * Skips exactly one following broadcast; onReceive clears the flag as it consumes it.
	 */
	public final void suppress()
	{
		suppressed = true;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String intentAction = intent.getAction();

		if (intentAction == null)
			Log.error("ReceiverDynamic", "null action received");
		else
		{
			Log.debug("ReceiverDynamic", "onReceive: pID: " + (profile == null ? "-" : profile.getId()) + " action: " + intentAction);

			if (suppressed)
				suppressed = false;
			else
			{
				if (abortable)
				{
					boolean doIt = false;

					if (profile == null)
						doIt = true;
					else
					{
						// only abort if enabled and inactive count at most one
						if (profile.isEnabled())
                        {
                            if (profile.getInactive() <= 1)
                                doIt = true;
                        }
					}

					if (doIt)
					{
						try
						{
							abortBroadcast();

							// Suffix match ignoring case, so any action ending in ".ALARM_ALERT",
							// such as "x.y.ALARM_ALERT", counts.
							if (intentAction.toLowerCase().endsWith(".ALARM_ALERT".toLowerCase()))
							{
								Log.debug("ReceiverDynamic", "broadcast alarm done intent for blocked alarm intent " + intentAction);
								Log.dumpIntent("ReceiverDynamic", intent);
								Intent aintent = AlarmDoneIntents.getDoneIntent(context.getPackageManager());
								if (aintent == null)
									Log.warn("ReceiverDynamic", "no done intent");
								else
									context.sendBroadcast(aintent);
							}
						}
						catch (Exception e)
						{
							// The error is only logged, and the event still reaches
							// MonitorService.
							Log.error("ReceiverDynamic", "abortBroadcast error: " + e.toString());
						}
					}
				}
				
				// Runs whether or not the broadcast was aborted.
				MonitorService.handleEventIntent(context, intent, profile == null ? -1 : profile.getId());
			}
		}
	}
}
