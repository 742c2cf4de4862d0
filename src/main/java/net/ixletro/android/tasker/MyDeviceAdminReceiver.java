/*
 * Helpers around the device policy service for this app's own admin component: checking whether it
 * is active, locking the screen, and building the intent that asks the user to activate it. All
 * three use one component name built from the app package and this receiver class; onReceive does
 * nothing.
 */
package net.ixletro.android.tasker;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class MyDeviceAdminReceiver extends BroadcastReceiver {

	private final static String TAG = "MyDeviceAdminReceiver";

	// convenience methods
			
	public static boolean isAdminActive(Context context) {
		boolean active = false;
		DevicePolicyManager dpm = (DevicePolicyManager) ServiceLocator.getService(context, Context.DEVICE_POLICY_SERVICE, TAG, "en");
		ComponentName cn = getAdminComponent(context);
		active = dpm.isAdminActive(cn);
		return active;
	}

	public static boolean lockScreen(Context context) {
		boolean ok = false;
		DevicePolicyManager dpm = (DevicePolicyManager) ServiceLocator.getService(context, Context.DEVICE_POLICY_SERVICE, TAG, "lock");
		// Returns false instead of throwing when locking is refused with a SecurityException or
		// dpm is null.
		try {
			dpm.lockNow();
			ok = true;
		}
		catch (SecurityException se) {
			Log.warn(TAG, "lockNow: security exception");
		}
		catch (NullPointerException npe) {
			Log.error(TAG, "lockNow", npe);
		}
		return ok;
	}
	
	public static Intent createAddAdminIntent(Context context) {
		return new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
		.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getAdminComponent(context));		
	}

	/**
	 * The component that must be registered as device admin; isAdminActive and the add-admin
	 * intent rely on it matching.
	 */
	private static ComponentName getAdminComponent(Context context) {
		return new ComponentName(context.getPackageName(), MyDeviceAdminReceiver.class.getName());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
