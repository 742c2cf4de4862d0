/*
 * Handles user-event broadcasts for a receiver registered at runtime. When abortable, it aborts
 * the ordered broadcast if there is no profile, or if the profile is enabled with an inactive
 * count of at most one. It then always forwards the intent to MonitorService.handleUserEventIntent
 * with the profile id, or -1. Unlike ReceiverDynamic it has no suppression flag and no alarm-done
 * handling.
 */
package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverDynamicUser extends BroadcastReceiver
{
	public boolean abortable = false;
	public ProfileStore profile;

	public ReceiverDynamicUser(boolean abortable, ProfileStore profile)
	{
		this.abortable = abortable;
		this.profile = profile;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.debug("RDU", "onReceive: pID: " + (profile == null ? "-" : profile.getId()) + " abort: " + abortable);

		if (abortable)
		{
			boolean doit = false;

			Log.debug("RDU", "abort: haveProfile: " + (profile != null));

			if (profile == null)
			{
				Log.debug("RDU", "abort: profile null");
				doit = true;
			}
			else
			{
				// only abort if enabled and inactive count at most one
				if (profile.isEnabled() && profile.getInactive() <= 1)
				{
					Log.debug("RDU", "abort: enabled: " + profile.isEnabled() + " inactive: " + profile.getInactive());
                    doit = true;
				}
			}

			if (doit)
			{
				try
				{
					Log.debug("RDU", "abort: doit");
					abortBroadcast();
				}
				catch (Exception e)
				{
					Log.error("RDU", "abortBroadcast error: " + e.toString());
				}
			}
		}
			
		// Reached even when aborting was skipped or threw.
		MonitorService.handleUserEventIntent(context, intent, profile == null ? -1 : profile.getId());
	}
}
