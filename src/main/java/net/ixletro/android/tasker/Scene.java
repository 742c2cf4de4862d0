/*
 * Gives the scenes folder inside the data folder, or null when there is no data folder.
 */
package net.ixletro.android.tasker;

import java.io.File;

public class Scene
{
	public static File getDirectory()
	{
		File dir = AppUtilities.getTaskerDataDir();
		return (dir == null) ? null : new File(dir, "scenes");
	}
}
