package net.ixletro.android.tasker;

import android.content.ContentResolver;
import android.net.Uri;

public class UriPermissionHelper
{
	/**
	 * Keeps access to the URI across reboots (API 19 on).
	 */
	public static void persistPermission(ContentResolver resolver, Uri uri, int flags)
	{
		try
		{
			resolver.takePersistableUriPermission(uri, flags);
		}
		catch (SecurityException e)
		{
			Log.warn("UPH", "persist permission failed for " + uri, e);
		}
	}
}
