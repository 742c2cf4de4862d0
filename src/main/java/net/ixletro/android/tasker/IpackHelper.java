/*
 * Finds installed icon packs by asking the PackageManager for receivers of the query action, and
 * caches their labels and packages in two parallel static arrays. getIpackNames refreshes that
 * cache. getIpackPackage and getInstalledIpacks only read it, so they see the packs found by the
 * last query, and nothing before the first query.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Icon packs: apps with a receiver for the QUERY_ICONS broadcast.
 */
public class IpackHelper
{
	static final String ACTION_QUERY_ICONS = "net.ixletro.android.ipack.actions.QUERY_ICONS";

	// the last queried packs, names and packages in step
	private static String[] names = new String[0];
	private static String[] packages = new String[0];

	public static String[] getIpackNames(PackageManager pm)
	{
		List<ResolveInfo> infos = pm.queryBroadcastReceivers(new Intent(ACTION_QUERY_ICONS), 0);

		String[] newNames = new String[infos.size()];
		String[] newPackages = new String[infos.size()];
		for (int i = 0; i < infos.size(); i++)
		{
			ResolveInfo info = infos.get(i);
			newNames[i] = info.loadLabel(pm).toString();
			newPackages[i] = info.activityInfo.packageName;
		}

		// Both arrays are assigned only after both are filled, keeping them the same length with
		// matching indexes.
		names = newNames;
		packages = newPackages;

		return newNames;
	}

	public static String getIpackPackage(PackageManager pm, String name)
	{
		int index = AppUtilities.indexOf(name, names);
		// A name that the last query did not return gives null.
		return (index == -1) ? null : packages[index];
	}

	public static String[] getInstalledIpacks()
	{
		return names;
	}

	public static void requery(Activity activity, boolean log)
	{
		// The query runs for its side effect of refreshing the cache, and the count is only
		// logged.
		String[] found = getIpackNames(activity.getPackageManager());
		if (log)
			Log.debug("IH", "requery: " + found.length + " icon packs");
	}

	// a market search for icon packs
	public static Intent getDownloadIntent()
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=ipack"));
	}
}
