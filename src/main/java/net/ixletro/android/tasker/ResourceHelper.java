package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;

/**
 * A number below the app's resource range (0x7f000000) names the resource "s"+number (string)
 * or "a"+number (array); any other id is an R id.
 */
public class ResourceHelper
{
	static int resolve(Resources r, int id, String type)
	{
		if (id >= 0x7f000000)
			return id;
		String name = (type.equals("string") ? "s" : "a") + id;
		int resId = r.getIdentifier(name, type, PackageNameProvider.getBasePackage());
		if (resId == 0)
			throw new Resources.NotFoundException(type + " " + name);
		return resId;
	}

	public static String getString(Context context, int id)
	{
		return context.getResources().getString(resolve(context.getResources(), id, "string"));
	}

	public static String getString(Context context, int id, Object[] args)
	{
		String text = getString(context, id);
		return AppUtilities.isEmpty(args) ? text : AppUtilities.format(text, args);
	}

	public static String getLabel(Context context, int id)
	{
		return getString(context, id);
	}

	public static String[] getStrings(Resources r, int arrayId)
	{
		return r.getStringArray(resolve(r, arrayId, "array"));
	}

	public static String[] getStrings(Context context, int arrayId)
	{
		return getStrings(context.getResources(), arrayId);
	}

	public static String[] getStrings(Resources r, int[] stringIds)
	{
		String[] strings = new String[stringIds.length];
		for (int i = 0; i < stringIds.length; i++)
			strings[i] = r.getString(resolve(r, stringIds[i], "string"));
		return strings;
	}

	// after a package change: take the (new) application context
	public static void reload(Context context)
	{
		AppUtilities.appContext = context.getApplicationContext();
	}
}
