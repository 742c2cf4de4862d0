package net.ixletro.android.tasker;

import java.io.File;

/** A project: keys "id" and "name"; its tasks name it by their "pid". */
public class Project
{
	private final ArgsBundle data;

	public Project(ArgsBundle data)
	{
		this.data = data;
	}

	public static File getDirectory()
	{
		File dir = AppUtilities.getTaskerDataDir();
		return (dir == null) ? null : new File(dir, "projects");
	}

	public int getId()
	{
		return data.toBundle().getInt("id", -1);
	}

	public String getName()
	{
		return data.toBundle().getString("name");
	}
}
