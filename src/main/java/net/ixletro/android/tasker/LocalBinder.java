/*
 * Binder handed to local clients, giving them the bound MyService instance directly.
 */
package net.ixletro.android.tasker;

import android.os.Binder;

public class LocalBinder extends Binder
{
	private final MyService service;

	public LocalBinder(MyService service)
	{
		this.service = service;
	}

	public MyService getService()
	{
		return service;
	}
}
