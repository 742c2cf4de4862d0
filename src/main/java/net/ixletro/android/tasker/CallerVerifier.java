/*
 * Wraps ContentProvider.getCallingPackage, which exists from API 19; canCheckCaller tests that
 * level first.
 */
package net.ixletro.android.tasker;

import android.content.ContentProvider;

public class CallerVerifier
{
	public static boolean canCheckCaller()
	{
		return AppUtilities.getSdkVersion() >= 19;
	}

	public static String getCallingPackage(ContentProvider provider)
	{
		return provider.getCallingPackage();
	}
}
