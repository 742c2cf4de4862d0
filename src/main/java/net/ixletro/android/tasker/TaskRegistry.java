/*
 * Loads every task, profile and project once, at construction, into three lists, and answers
 * lookups by id, name and project from those lists. Nothing is reread later, so a changed file
 * needs a new registry. Files that fail to read are logged and skipped.
 */
package net.ixletro.android.tasker;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** The app's tasks, profiles and projects, as the *.xml files in their folders hold them. */
public class TaskRegistry
{
	private final ArrayList<Task> tasks = new ArrayList<Task>();
	private final ArrayList<Profile> profiles = new ArrayList<Profile>();
	private final ArrayList<Project> projects = new ArrayList<Project>();

	TaskRegistry()
	{
		for (ArgsBundle b : readDir(Task.getDirectory()))
			tasks.add(new Task(b));
		for (ArgsBundle b : readDir(Profile.getDirectory()))
			profiles.add(new Profile(b));
		for (ArgsBundle b : readDir(Project.getDirectory()))
			projects.add(new Project(b));
	}

	private static ArrayList<ArgsBundle> readDir(File dir)
	{
		ArrayList<ArgsBundle> list = new ArrayList<ArgsBundle>();
		// A null folder and an unreadable one (listFiles gives null) both give an empty list.
		File[] files = (dir == null) ? null : dir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (!f.getName().endsWith(".xml"))
					continue;
				try
				{
					// Each file is parsed whole into one ArgsBundle; a failing file is logged and
					// the rest still load.
					list.add(new ArgsBundle(AppUtilities.readText(new FileInputStream(f))));
				}
				catch (Exception e)
				{
					Log.error("TaskRegistry", "read " + f, e);
				}
			}
		}
		return list;
	}

	// projectId -2: all tasks
	public ArrayList<Task> getTasks(int projectId, TaskSortOrder order)
	{
		ArrayList<Task> list = new ArrayList<Task>();
		// Any other project id keeps only tasks whose pid matches; a task without a pid has -1.
		for (Task t : tasks)
			if (projectId == -2 || t.getProjectId() == projectId)
				list.add(t);
		// Without Alpha the order is the folder listing order, which File.listFiles does not fix.
		if (order == TaskSortOrder.Alpha)
		{
			Collections.sort(list, new Comparator<Task>()
			{
				@Override
				public int compare(Task a, Task b)
				{
					// String.valueOf turns a missing name into "null", so nameless tasks sort as
					// that word instead of failing.
					return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
				}
			});
		}
		return list;
	}

	public boolean hasTask(String name)
	{
		return getTask(name) != null;
	}

	public Task getTask(String name)
	{
		// When names repeat, the first match in list order wins; a null name finds nothing.
		for (Task t : tasks)
			if (name != null && name.equals(t.getName()))
				return t;
		return null;
	}

	public Task getTask(int id)
	{
		// When ids repeat, the first match in list order wins; -1 also finds tasks without an id.
		for (Task t : tasks)
			if (t.getId() == id)
				return t;
		return null;
	}

	public ArrayList<Profile> getProfiles()
	{
		// The live list, not a copy: a caller that changes it changes the registry.
		return profiles;
	}

	public int getProfileCount()
	{
		return profiles.size();
	}

	public Project getProject(int id)
	{
		for (Project p : projects)
			if (p.getId() == id)
				return p;
		return null;
	}

	public String getProjectName(Project project)
	{
		return (project == null) ? null : project.getName();
	}
}
