package net.ixletro.android.tasker;

import android.content.Context;

public class TaskRegistryProvider
{
	// read afresh each time, so a file just imported or written is seen
	public static TaskRegistry getRegistry(Context context)
	{
		return new TaskRegistry();
	}
}
