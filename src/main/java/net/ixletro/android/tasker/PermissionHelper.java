/*
 * Checks and requests two special permissions: writing system settings and drawing overlays. Each
 * has a support test for API 23 and up, a grant check, and an intent that opens the system screen
 * for this package.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PermissionHelper
{
	/**
	 * Settings.System.canWrite exists only from API 23, so canWriteSettings must only be called
	 * when this returns true; the same holds for canDrawOverlays.
	 */
	static boolean writeSettingsSupported()
	{
		return AppUtilities.getSdkVersion() >= 23;
	}

	static boolean canWriteSettings(Context ctx)
	{
		return android.provider.Settings.System.canWrite(ctx);
	}

	static Intent getWriteSettingsIntent(Context ctx)
	{
		return new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + ctx.getPackageName()));
	}

	static boolean overlaysSupported()
	{
		return AppUtilities.getSdkVersion() >= 23;
	}

	static boolean canDrawOverlays(Context ctx)
	{
		return android.provider.Settings.canDrawOverlays(ctx);
	}

	static Intent getOverlaysIntent(Context ctx)
	{
		return new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ctx.getPackageName()));
	}
}
