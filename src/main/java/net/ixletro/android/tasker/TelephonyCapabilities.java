package net.ixletro.android.tasker;

public class TelephonyCapabilities
{
	// PhoneStateListener.onCellInfoChanged is called from SDK 17
	public static boolean isCellInfoSupported()
	{
		return AppUtilities.getSdkVersion() >= 17;
	}
}
