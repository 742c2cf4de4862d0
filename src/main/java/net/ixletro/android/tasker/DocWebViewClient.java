package net.ixletro.android.tasker;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links within the guide, local or online, load in the view; any other link opens in the browser.
 */
public class DocWebViewClient extends WebViewClient
{
	/** The online home of the guide, as HTMLView builds its page URLs. */
	private static final String GUIDE_HOST = Uri.parse(HTMLView.buildDocUrl("", "")).getHost();

	private final HTMLView view;

	public DocWebViewClient(HTMLView view, Context context)
	{
		this.view = view;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url)
	{
		if (url.startsWith("file:") || GUIDE_HOST.equals(Uri.parse(url).getHost()))
			return false;

		view.openInBrowser(url);
		return true;
	}
}
