package net.ixletro.android.tasker;

public class ClockAlarmDefaults
{
	// the "clock_alarm" value when none is stored
	public static final int DEFAULT_MODE = ClockAlarmMode.WhenOff.ordinal();
}
