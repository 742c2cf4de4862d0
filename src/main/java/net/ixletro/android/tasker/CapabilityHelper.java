package net.ixletro.android.tasker;

import android.os.Build;

public class CapabilityHelper
{
	// the accelerometer is read with the screen off through sensor batching, which came with KitKat
	public static boolean isAcSupported()
	{
		return AppUtilities.getSdkVersion() >= Build.VERSION_CODES.KITKAT;
	}
}
