/*
 * Three outcome values: success, an error, or a restart being needed.
 */
package net.ixletro.android.tasker;

public enum ExitStatus
{
	OK,
	Error,
	NeedRestart
}
