package net.ixletro.android.tasker;

import java.io.File;

/**
 * A profile: keys "id" int, "name" String (optional), "enabled" boolean (default true), "event" String (the event
 * it waits for, as MonitorService.getEventName gives it: an intent action, an eventType such as
 * "9998", or "9981:92" for trigger 92), "tid" int (id of the task it runs).
 */
public class Profile
{
	private final ArgsBundle data;

	public Profile(ArgsBundle data)
	{
		this.data = data;
	}

	public static File getDirectory()
	{
		File dir = AppUtilities.getTaskerDataDir();
		return (dir == null) ? null : new File(dir, "profiles");
	}

	public int getId()
	{
		return data.toBundle().getInt("id", -1);
	}

	public boolean isEnabled()
	{
		return data.toBundle().getBoolean("enabled", true);
	}

	public String getEvent()
	{
		return data.toBundle().getString("event");
	}

	public int getTaskId()
	{
		return data.toBundle().getInt("tid", -1);
	}
}
