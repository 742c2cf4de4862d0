package net.ixletro.android.tasker;

/**
 * The "clock_alarm" choices. Settings stores the spinner position and compares it with these
 * ordinals, so this order is the order of ClockAlarmHelper.getLabels.
 */
public enum ClockAlarmMode
{
	Always,
	WhenOff,
	Never
}
