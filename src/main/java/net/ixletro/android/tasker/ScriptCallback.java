/*
 * Reports a finished script to the proxy as a "jsEnd" result, OK or Error, and passes the script's
 * local variables back.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

public class ScriptCallback
{
	private final ProxyTransparent proxy;

	public ScriptCallback(ProxyTransparent proxy)
	{
		this.proxy = proxy;
	}

	void onEnd(boolean ok, Bundle vars)
	{
		proxy.finishWithResult("jsEnd", ok ? ExitStatus.OK : ExitStatus.Error, vars);
	}
}
