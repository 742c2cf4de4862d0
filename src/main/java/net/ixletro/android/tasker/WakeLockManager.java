/*
 * Keeps every partial wake lock it acquires in one list until releaseAll releases all of them and
 * empties the list; both methods lock on the class.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.PowerManager;

import java.util.ArrayList;

/** The wake locks the app holds (ExecuteService keeps one while a task runs). */
public class WakeLockManager
{
	private static final ArrayList<PowerManager.WakeLock> held = new ArrayList<PowerManager.WakeLock>();

	public static synchronized void acquire(Context context, String tag)
	{
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ixletro:" + tag);
		// Not reference-counted, so one release call frees the lock.
		lock.setReferenceCounted(false);
		lock.acquire();
		held.add(lock);
	}

	public static synchronized void releaseAll()
	{
		for (PowerManager.WakeLock lock : held)
			lock.release();
		held.clear();
	}
}
