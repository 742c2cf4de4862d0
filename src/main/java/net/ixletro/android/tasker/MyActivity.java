package net.ixletro.android.tasker;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Base of the app's own screens: starting one means the app has started.
 */
public class MyActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppUtilities.appContext = getApplicationContext();
		ServiceInitializer.init(this, "MyActivity");

		// before super.onCreate, so the window is made with it
		setTheme(ThemeHelper.getThemeId(this));
		super.onCreate(savedInstanceState);

		Settings.applyOrientation(this);
		Settings.applyHideStatusBar(this);
	}

	public void detachWebView(WebView webView, boolean destroy)
	{
		if (webView.getParent() instanceof ViewGroup)
			((ViewGroup) webView.getParent()).removeView(webView);
		if (destroy)
			webView.destroy();
	}
}
