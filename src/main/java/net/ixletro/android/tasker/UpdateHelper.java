package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpdateHelper
{
	static final String FACTORY_PACKAGE = "net.ixletro.android.appfactory";

	// the factory rows only matter when the factory app is installed
	public static boolean isFactoryEnabled(Context context)
	{
		try
		{
			context.getPackageManager().getPackageInfo(FACTORY_PACKAGE, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
