/*
 * Runs as a short-lived activity that performs one action for ExecuteService and then finishes.
 * onCreate reads the action bundle, priority and local variables from saved state or the launch
 * intent. Depending on the action it opens a permission or VPN consent screen, requests document
 * access, runs a script, or sets window brightness. Results come back through onActivityResult,
 * the script or setup callbacks, or a Timer running TimeoutTask. finishWithReason and
 * finishWithResult share lockFinish and the finished flag, so only the first call cancels the
 * timer, stops the script, notifies ExecuteService and calls finish().
 */
package net.ixletro.android.tasker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.VpnService;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.Random;
import java.util.Timer;

public class ProxyTransparent extends Activity
{
	/**
	 * Kept so onSaveInstanceState can write them back under the keys onCreate reads ("aci",
	 * "lvars").
	 */
	private Bundle actionBundle = null, localVars = null;
	private ActionParams actionParams = null;
	/**
	 * Set by onUserLeaveHint; onPause finishes plain actions once the user navigates away.
	 */
	private boolean userLeft = false;
	/**
	 * Non-null only while a script started by onCreate is running; stopScript stops it and clears
	 * it.
	 */
	ScriptRunner scriptRunner = null;

	private Timer timer;
	/**
	 * Clearing the field after cancel makes later calls, such as the one in onDestroy, do nothing.
	 */
	final void cancelTimer()
	{
		if (timer != null)
		{
			synchronized (timer)
			{
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * Creates a new Timer on each call and runs a TimeoutTask for this activity once, after millis
	 * milliseconds.
	 */
	private void scheduleTimeout(long millis)
	{
		timer = new Timer();
		timer.schedule(new TimeoutTask(this), millis);
	}

	/**
	 * Read from extra "pri", passed to the script runner and saved again in onSaveInstanceState.
	 */
	private int priority;
	/**
	 * Guards finished so that only one of the two finish methods reports to ExecuteService.
	 */
	private Object lockFinish = new Object();
	private boolean finished = false;

	/**
	 * Ends with no status, reporting through ExecuteService.proxyFinished(this); the reason string
	 * is only logged.
	 */
	private void finishWithReason(String where)
	{
		synchronized (lockFinish)
		{
			if (!finished)
			{
				Log.debug("ProxyTransparent", "s&f(1): " + where);
				cancelTimer();
				stopScript();
				ExecuteService.proxyFinished(this);
				finished = true;
				finish();
			}
		}
	}

	/**
	 * Like finishWithReason, but hands ExecuteService an ExitStatus and optional extras.
	 */
	final void finishWithResult(String where, ExitStatus status, Bundle extras)
	{
		synchronized (lockFinish)
		{
			if (!finished)
			{
				Log.debug("ProxyTransparent", "s&f(3): " + where);
				cancelTimer();
				stopScript();
				ExecuteService.proxyFinishedWithStatus(status, extras);
				finished = true;
				finish();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Request codes: 1 is VPN consent, 2 is document access (passed to
		// DocFileHelper.handleResult first), 3 is write settings and 4 is overlays. Codes 3 and 4
		// ignore resultCode and check again whether the permission is now granted. Success gives
		// NeedRestart; other codes are ignored.
		if (requestCode == 1) // vpn
			finishWithResult("vpnExit", resultCode == RESULT_OK ? ExitStatus.NeedRestart : ExitStatus.Error, null);
		else if (requestCode == 2)
		{
			DocFileHelper.handleResult(this, resultCode, intent);
			finishWithResult("docFileExit", resultCode == RESULT_OK ? ExitStatus.NeedRestart : ExitStatus.Error, null);
		}
		else if (requestCode == 3)
			finishWithResult("writeSettingsExit", (PermissionHelper.writeSettingsSupported() && PermissionHelper.canWriteSettings(this)) ? ExitStatus.NeedRestart : ExitStatus.Error, null);
		else if (requestCode == 4) // overlay permission
			finishWithResult("overlaysExit", (PermissionHelper.overlaysSupported() && PermissionHelper.canDrawOverlays(this)) ? ExitStatus.NeedRestart : ExitStatus.Error, null);
	}

	private void stopScript()
	{
		if (scriptRunner != null)
		{
			scriptRunner.stop();
			scriptRunner = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Saved state takes precedence, so a recreated activity runs the same action again from
		// the saved bundle.
		Bundle extras = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();

		// With no extras, or extras without "aci", there is no action to run and the activity
		// finishes at once.
		if (extras == null)
			finishWithReason("onCreate1");
		else if (extras.containsKey("aci"))
		{
			actionBundle = extras.getBundle("aci");
			priority = extras.getInt("pri");
			localVars = extras.getBundle("lvars");

			actionParams = new ActionParams(new ArgsBundle(actionBundle));

			// layerVars becomes an empty Bundle further down if it is null, while localVars stays
			// null, so nothing is saved for it.
			Bundle layerVars = localVars;
			int layerPriority = priority;

			int action = actionParams.getCode();

			// Action 47 always opens the overlay permission screen, and its result arrives as
			// request code 4.
			if (action == 47)
			{
				try
				{
					startActivityForResult(PermissionHelper.getOverlaysIntent(this), 4);
				}
				catch (Exception e)
				{
					Log.warn("ProxyTransparent", "failed to show overlays permission dialog");
					finishWithResult("overlaysExit", ExitStatus.Error, null);
				}
			}
			else if (ActionChecks.needsWriteSettings(action) && !AppUtilities.hasPermission(this, Manifest.permission.WRITE_SETTINGS) && PermissionHelper.writeSettingsSupported() && !PermissionHelper.canWriteSettings(this))
			{
				// Reached only when the action needs write settings, the manifest permission is
				// not held, the special screen is supported and access is not yet granted.
				try
				{
					startActivityForResult(PermissionHelper.getWriteSettingsIntent(this), 3);
				}
				catch (Exception e)
				{
					Log.warn("ProxyTransparent", "failed to show write settings permission dialog");
					finishWithResult("writeSettingsExit", ExitStatus.Error, null);
				}
			}
			else if (ActionChecks.needsDocumentAccess(actionParams))
			{
				// The activity is themed, its action bar hidden and its background made
				// transparent before DocFileHelper takes over with a SetupCallback.
				ThemeHelper.applyTheme(this, ThemeHelper.getTheme(this));

				getActionBar().hide();

				getWindow().setBackgroundDrawable(new ColorDrawable(0));

				DocFileHelper.requestAccess(this, new SetupCallback(this));
			}
			else
			{
				if (layerVars == null)
					layerVars = new Bundle();

				switch (action)
				{
				case 129:
				case 131:
					String script = ScriptRunner.getScriptFromAction(this, actionParams, layerVars);
					// scriptRunner stays null if no script text is found or runPureScript returns
					// null, and either case finishes below.
					if (script != null)
						scriptRunner = ScriptRunner.runPureScript(this, (new Random()).nextInt(), null, layerPriority, actionParams.getBoolArg(2).getValue(), script, actionParams.getStringArg(1).getValue(), layerVars, new ScriptCallback(this));

					if (scriptRunner == null)
					{
						Log.warn("ProxyTransparent", "jsi load failed");
						finishWithReason("jsiHandler");
					}
					else
					{
						// Arg 3 is a timeout in seconds, and Integer.MAX_VALUE means no timeout;
						// for example, 30 schedules 30000 ms. Multiplying by a long keeps large
						// values from overflowing int.
						int timeout = actionParams.getIntArg(3).getValue(this, layerVars);
						if (timeout != Integer.MAX_VALUE)
							scheduleTimeout(timeout * 1000L);
					}
					break;
				case 173:
					Intent intent = VpnService.prepare(this);
					// A null result means consent is already granted, so the activity finishes
					// without showing anything.
					if (intent == null)
						finishWithReason("vpnAlreadyPrepared");
					else
					{
						// result arrives in onActivityResult()
						startActivityForResult(intent, 1);
					}
					break;
				case 810:
					Window window = getWindow();
					// Arg 0 is a level from 0 to 255 mapped to a fraction for screenBrightness.
					// Values below 20 are raised to 20 unless bool arg 1 is set, and values above
					// 255 are capped. For example, 10 with arg 1 false gives 20/255 ≈ 0.078.
					int val = actionParams.getIntArg(0).getValue(this, layerVars);
					if (val < 20 && !actionParams.getBoolArg(1).getValue())
						val = 20;
					if (val > 255)
						val = 255;
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.screenBrightness = val / 255f;
					window.setAttributes(lp);
					// The window setting applies only while this activity is shown, so it stays
					// for "sDelay" ms (default 100) until the timeout ends it.
					int delay = getSharedPreferences(PrefNames.SETTINGS, Context.MODE_PRIVATE).getInt("sDelay", 100);
					scheduleTimeout(delay);
					break;
				default:
					Log.error("ProxyTransparent", "bad action code: " + action);
					finishWithReason("onCreateAction");
					break;
				}
			}
		}
		else
			finishWithReason("onCreate2");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Cleans up here as well, for when the system destroys the activity without either finish
		// method running.
		cancelTimer();
		actionBundle = null;
		actionParams = null;
		localVars = null;

		stopScript();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Finishes only plain actions with no running script; actions waiting on a VPN, document,
		// write-settings or overlay screen are left out, because opening that screen pauses this
		// activity.
		if (scriptRunner == null &&
			actionParams != null &&
			actionParams.getCode() != 173 &&
			!ActionChecks.needsDocumentAccess(actionParams) &&
			!ActionChecks.needsWriteSettings(actionParams.getCode()) &&
			actionParams.getCode() != 47 &&
			(isFinishing() || userLeft)
		)
			finishWithReason("onPause");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Mirrors the keys onCreate reads, so recreation replays the same action.
		if (actionBundle != null)
			savedInstanceState.putBundle("aci", actionBundle);

		if (localVars != null)
			savedInstanceState.putBundle("lvars", localVars);

		savedInstanceState.putInt("pri", priority);
	}

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		// Called when the user leaves by choice, such as pressing Home; onPause reads the flag.
		userLeft = true;
	}
}
