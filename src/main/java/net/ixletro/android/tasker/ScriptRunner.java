/*
 * Runs a JavaScript action in a web view. The code comes from the action as inline text, a file or
 * a content URI, and is wrapped in a page that declares the task's local variables as JS
 * variables. The Bridge takes the page's calls and moves them to the UI thread, where vars is
 * updated and the callback gets the result at most once. The run ends when the page calls exit or
 * raises an error; stop ends it early, and any later result is then dropped.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.FileInputStream;

// runs a JavaScript action in a web view; the page reaches the app through the "app" interface object
public class ScriptRunner
{
	private static final String TAG = "ScriptRunner";

	private final Activity activity;
	private final int id;
	private final ScriptCallback callback;
	final Bundle vars;
	WebView webView;
	private boolean ended = false;

	private ScriptRunner(Activity activity, int id, Bundle vars, ScriptCallback callback)
	{
		this.activity = activity;
		this.id = id;
		// A copy, so the page's setLocal calls change this runner's bundle and not the caller's.
		this.vars = new Bundle(vars);
		this.callback = callback;
	}

	// 129: the code is arg 0; 131: arg 0 names the file (or a local variable holding its name)
	static String getScriptFromAction(Activity activity, ActionParams params, Bundle vars)
	{
		String arg = params.getStringArg(0).getValue();
		if (params.getCode() == 129)
			return arg;
		if (arg != null && vars.containsKey(arg))
			arg = vars.getString(arg);
		// null when there is no argument or the file cannot be read.
		return (arg == null) ? null : readText(activity, arg);
	}

	private static String readText(Context ctx, String name)
	{
		try
		{
			// Names starting with "content:" are opened through the content resolver; anything
			// else is treated as a file path.
			return AppUtilities.readText(name.startsWith("content:") ? ctx.getContentResolver().openInputStream(Uri.parse(name)) : new FileInputStream(name));
		}
		catch (Exception e)
		{
			Log.warn(TAG, "can't read " + name + ": " + e);
			return null;
		}
	}

	static ScriptRunner runPureScript(Activity activity, int id, Object owner, int priority, boolean autoExit, String script, String libs, Bundle vars, ScriptCallback cb)
	{
		ScriptRunner runner = new ScriptRunner(activity, id, vars, cb);
		try
		{
			runner.webView = new WebView(activity);
		}
		catch (Exception e)
		{
			Log.warn(TAG, "no web view: " + e);
			// Without a web view there is no runner: the caller gets null and no callback ever
			// comes.
			return null;
		}
		runner.webView.getSettings().setJavaScriptEnabled(true);
		runner.webView.getSettings().setAllowFileAccess(true);
		runner.webView.addJavascriptInterface(runner.new Bridge(), "app");
		runner.webView.loadDataWithBaseURL("file:///", runner.buildPage(script, libs, autoExit), "text/html", "UTF-8", null);
		return runner;
	}

	// libraries, then the local variables as JS variables, setLocal/exit, the script, and exit() when auto-exit
	private String buildPage(String script, String libs, boolean autoExit)
	{
		StringBuilder page = new StringBuilder("<html><head>\n");
		if (libs != null)
			for (String lib : libs.split("[,\n]"))
			{
				lib = lib.trim();
				if (lib.length() > 0)
					page.append("<script src=\"").append(lib.contains(":") ? lib : "file://" + lib).append("\"></script>\n");
			}
		StringBuilder sync = new StringBuilder();
		page.append("<script>\n");
		for (String key : vars.keySet())
		{
			// Each key is expected to carry a one-character prefix, which is cut off to make the
			// JS name: "%count" becomes var count.
			String name = key.substring(1);
			// JSONObject.quote gives a quoted, escaped string literal, so quotes or line breaks in
			// a value cannot end the literal.
			page.append("var ").append(name).append(" = ").append(JSONObject.quote(vars.getString(key))).append(";\n");
			// Builds the copy-back statements that exit runs first, writing each variable back
			// under its original key: app.setLocal('%count', String(count)).
			sync.append("app.setLocal('").append(key).append("', String(").append(name).append(")); ");
		}
		page.append("window.onerror = function(m) { app.error(String(m)); };\n");
		page.append("function setLocal(n, v) { app.setLocal(n, String(v)); }\n");
		// exit queues every copy-back setLocal on the UI thread before the end is queued, so vars
		// is complete when the callback runs.
		page.append("function exit() { ").append(sync).append("app.exit(); }\n</script>\n");
		page.append("<script>\n").append(script).append("\n</script>\n");
		// With auto-exit the run ends once the script's top-level code finishes; otherwise the
		// script must call exit() itself, for instance after asynchronous work.
		if (autoExit)
			page.append("<script>exit();</script>\n");
		return page.append("</head></html>").toString();
	}

	// the page's calls arrive off the UI thread: each is handed over to it, in order
	class Bridge
	{
		@JavascriptInterface
		public void setLocal(String name, String value)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Names from the page may lack the "%" prefix, so it is added: setLocal('x',
					// 1) stores "%x" = "1".
					vars.putString(name.startsWith("%") ? name : "%" + name, value);
				}
			});
		}

		@JavascriptInterface
		public void exit()
		{
			end(true, null);
		}

		@JavascriptInterface
		public void error(String message)
		{
			// A page error ends the run as failed; its message is only logged.
			end(false, message);
		}
	}

	private void end(boolean ok, String message)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only the first end counts: a later exit or error, or any end after stop, is
				// ignored.
				if (!ended)
				{
					ended = true;
					if (message != null)
						Log.warn(TAG, id + ": " + message);
					callback.onEnd(ok, vars);
				}
			}
		});
	}

	void stop()
	{
		// Set first, so an end that arrives later on the UI thread is dropped.
		ended = true;
		if (webView != null)
		{
			webView.stopLoading();
			webView.destroy();
			// Cleared, so a second stop does nothing more.
			webView = null;
		}
	}
}
