/*
 * A WebView subclass that can be made to ignore touch input, with static helpers that prune
 * expired or session cookies through CookieManager after making sure a CookieSyncManager exists. A
 * further helper applies extra WebView configuration only while logging is on.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

public class MyWebView extends WebView 
{
	/**
	 * Only setOverrideTouches changes this, and it only sets it to true, so once a view ignores
	 * touches it stays that way.
	 */
	private boolean overrideTouches = false;

	public MyWebView(Context context)
	{
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
	    // Returning false reports the event as unhandled, so the view neither scrolls nor clicks
	    // and Android passes the touch on to the parent.
	    return overrideTouches ? false : super.onTouchEvent(ev);
	}

	public void setOverrideTouches()
	{
		overrideTouches = true;
	}

	public static void clearExpiredCookies(Context context)
	{
	    try
	    {
	        // Any failure, including in the sync setup, is only logged, so callers never see an
	        // exception.
	        initCookieSync(context);
	        CookieManager.getInstance().removeExpiredCookie();
	    }
	    catch (Exception e)
	    {
	        Log.debug("MyWebView", "clearExpiredCookies: " + e.getMessage());
	    }
	}
	
	public static void clearSessionCookies(Context context, String taskName)
	{
	    try
	    {
	        initCookieSync(context);
	        CookieManager.getInstance().removeSessionCookie();
	        Log.debug("MyWebView", "clearSessionCookies: " + taskName + ": cleared");
	    }
	    catch (Exception e)
	    {
            Log.debug("MyWebView", "clearSessionCookies: " + taskName + ": " + e.getMessage());
	    }
	}

	public static void configureWebView(WebView webView)
	{
	    // Both checks must pass, so configure runs with true only when logging is enabled and
	    // WebViewUtil reports itself available.
	    if (Log.isEnabled())
	        if (WebViewUtil.isAvailable())
	            WebViewUtil.configure(webView, true);
	}
	
    // CookieSyncManager must exist before CookieManager is used
    private static void initCookieSync(Context context)
    {
        try
        {
            // On Android, getInstance throws IllegalStateException until createInstance has run,
            // so the first call creates the manager and later calls reuse it.
            CookieSyncManager.getInstance();
        }
        catch (IllegalStateException e)
        {
            CookieSyncManager.createInstance(context);
        }
    }
}
