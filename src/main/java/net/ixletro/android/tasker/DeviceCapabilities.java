package net.ixletro.android.tasker;

public class DeviceCapabilities
{
	// android.telephony.CellInfo exists from SDK 17
	public static boolean isSupported()
	{
		return AppUtilities.getSdkVersion() >= 17;
	}
}
