package net.ixletro.android.tasker;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask
{
	private final ProxyTransparent proxy;

	public TimeoutTask(ProxyTransparent proxy)
	{
		this.proxy = proxy;
	}

	// brightness (810) only waits out the delay: done; a script still running at its timeout failed
	@Override
	public void run()
	{
		proxy.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ScriptRunner runner = proxy.scriptRunner;
				proxy.finishWithResult("timeout", (runner == null) ? ExitStatus.OK : ExitStatus.Error, (runner == null) ? null : runner.vars);
			}
		});
	}
}
