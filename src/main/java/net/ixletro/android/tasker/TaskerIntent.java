package net.ixletro.android.tasker;

import android.app.DownloadManager;
import android.content.IntentFilter;

public class TaskerIntent
{
	/**
	 * The filter hears the end of every download this app started. The label names the download
	 * for the log only: the platform's broadcast carries no title to match.
	 */
	public static IntentFilter createFilter(String label)
	{
		Log.debug("TI", "filter for " + label);
		return new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	}
}
