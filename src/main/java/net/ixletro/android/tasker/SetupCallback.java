package net.ixletro.android.tasker;

// DocFileHelper's answer when it needs no request (true: run the action again) or cannot make one (false)
public class SetupCallback
{
	private final ProxyTransparent proxy;

	public SetupCallback(ProxyTransparent proxy)
	{
		this.proxy = proxy;
	}

	void onSetup(boolean ok)
	{
		proxy.finishWithResult("docFileSetup", ok ? ExitStatus.NeedRestart : ExitStatus.Error, null);
	}
}
