package net.ixletro.android.tasker;

/**
 * Signal levels 0 (none) to 4 (great) by the platform's own thresholds.
 */
public class SignalStrengthUtil
{
	// GSM asu 0..31, 99 unknown
	public static int levelFromAsu(int asu)
	{
		if (asu <= 2 || asu == 99)
			return 0;
		else if (asu >= 12)
			return 4;
		else if (asu >= 8)
			return 3;
		else if (asu >= 5)
			return 2;
		return 1;
	}

	// getGsmSignalStrength gives asu
	public static int levelFromGsm(int asu)
	{
		return levelFromAsu(asu);
	}

	// the lower of the dBm level and the Ec/Io (dB * 10) level
	public static int levelFromCdma(int dbm, int ecio)
	{
		int levelDbm, levelEcio;

		if (dbm >= -75) levelDbm = 4;
		else if (dbm >= -85) levelDbm = 3;
		else if (dbm >= -95) levelDbm = 2;
		else if (dbm >= -100) levelDbm = 1;
		else levelDbm = 0;

		if (ecio >= -90) levelEcio = 4;
		else if (ecio >= -110) levelEcio = 3;
		else if (ecio >= -130) levelEcio = 2;
		else if (ecio >= -150) levelEcio = 1;
		else levelEcio = 0;

		return Math.min(levelDbm, levelEcio);
	}
}
