package net.ixletro.android.tasker;

import android.webkit.WebView;

public class WebViewUtil
{
	public static boolean isAvailable()
	{
		return AppUtilities.getSdkVersion() >= 19;
	}

	// debugging applies to every web view of the app
	public static void configure(WebView webView, boolean debug)
	{
		WebView.setWebContentsDebuggingEnabled(debug);
	}
}
