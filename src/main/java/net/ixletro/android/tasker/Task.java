package net.ixletro.android.tasker;

import android.content.res.Resources;
import android.os.Bundle;

import java.io.File;

/**
 * A task: keys "id", "name", "pri", "pid" (project id), "icon" (IconInfo layer) and the actions
 * "act0", "act1", ... in the order they run, each an action bundle as ActionParams reads it.
 */
public class Task
{
	private final ArgsBundle data;

	public Task(ArgsBundle data)
	{
		this.data = data;
	}

	public static File getDirectory()
	{
		File dir = AppUtilities.getTaskerDataDir();
		return (dir == null) ? null : new File(dir, "tasks");
	}

	// part 0 is the whole task
	public ArgsBundle getTaskPart(int part)
	{
		return data;
	}

	public String describe(Resources res)
	{
		return getName() + " (id " + getId() + ", pri " + getPriority() + ", " + getActionCount() + " actions)";
	}

	public int getId()
	{
		return data.toBundle().getInt("id", -1);
	}

	public String getName()
	{
		return data.toBundle().getString("name");
	}

	public int getPriority()
	{
		return data.toBundle().getInt("pri");
	}

	public void setPriority(int pri)
	{
		data.toBundle().putInt("pri", pri);
	}

	public int getProjectId()
	{
		return data.toBundle().getInt("pid", -1);
	}

	public IconInfo getIcon()
	{
		Bundle icon = data.toBundle().getBundle("icon");
		return (icon == null) ? null : new IconInfo(new ArgsBundle(icon));
	}

	public int getActionCount()
	{
		int n = 0;
		while (data.toBundle().containsKey("act" + n))
			n++;
		return n;
	}

	// null past the last action
	public ArgsBundle getAction(int index)
	{
		Bundle act = data.toBundle().getBundle("act" + index);
		return (act == null) ? null : new ArgsBundle(act);
	}
}
