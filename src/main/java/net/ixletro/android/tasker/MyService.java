/*
 * Bound service that counts its bound clients so other code can ask hasClients; the count is
 * guarded by the service's own lock. onCreate applies the app theme, and onUnbind returns false,
 * so the system does not call onRebind.
 */
package net.ixletro.android.tasker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyService extends Service {

	private final IBinder binder = new LocalBinder(this);

	/**
	 * Raised on each onBind and lowered on each onUnbind; reset to 0 if unbinds outnumber binds.
	 */
	private Integer clientCount = 0;  // start off with no clients

	private final String tag = "MS";
	
	@Override
	public IBinder onBind(Intent intent) {
		synchronized (this) {
			clientCount++;
			Log.debug(tag, "bound, now " + clientCount + " clients");
		}
		return binder;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		setTheme(ThemeHelper.getThemeId(this));
	}

	@Override
	public boolean onUnbind(Intent intent) {
		synchronized (this) {
			clientCount--;
			if (clientCount < 0) {
				Log.warn(tag, "unbind: client count < 0");
				clientCount = 0;
			}
			else {
				Log.debug(tag, "unbound, now " + clientCount + " clients");
			}
		}
		return false;
	}

	// convenience 
	public final boolean hasClients() {
		boolean result = false;
		synchronized (this) {
			result = clientCount > 0;
		}
		return result;
	}
	
}
