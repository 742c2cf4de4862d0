package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Runs tasks one at a time, each action in order. An action that needs an activity runs in
 * ProxyTransparent ("aci", "pri", "lvars") and the task waits until the proxy reports back.
 * The static methods do the work at once in the caller (receivers, the proxy); the service hands
 * its start intents to handleIntent.
 */
public class ExecuteService extends Service
{
	private static final String TAG = "ES";

	private static class Run
	{
		final Task task;
		final Bundle vars;
		int next = 0;

		Run(Task task, Bundle vars)
		{
			this.task = task;
			this.vars = (vars == null) ? new Bundle() : vars;
		}
	}

	// the head runs; the others wait their turn
	private static final ArrayList<Run> queue = new ArrayList<Run>();
	private static boolean waitingForProxy = false;
	private static Context appContext = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
			handleIntent(this, intent);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public static void handleIntent(Context context, Intent intent)
	{
		String action = intent.getAction();
		String taskData = intent.getStringExtra("mcro");

		if (taskData != null)
			launchTask(context, new Task(new ArgsBundle(taskData)), null, "intent", false);
		else if ("net.ixletro.android.tasker.ACTION_PLUGIN_FINISHED".equals(action) ||
				"net.ixletro.android.tasker.WILLYUM".equals(action))
			proxyFinishedWithStatus(ExitStatus.OK, null);
		else
			Log.warn(TAG, "handleIntent: nothing to do: " + action);
	}

	public static synchronized void launchTask(Context context, Task task, Bundle vars, String caller, boolean b)
	{
		Log.info(TAG, "launch " + task.getName() + " from " + caller);

		Context app = context.getApplicationContext();
		// a new application instance starts with no running task
		if (app != appContext)
		{
			queue.clear();
			waitingForProxy = false;
			appContext = app;
		}

		queue.add(new Run(task, vars));
		if (queue.size() == 1)
			WakeLockManager.acquire(app, TAG);
		if (!waitingForProxy)
			runActions();
	}

	private static boolean needsProxy(ActionParams params)
	{
		int code = params.getCode();
		return (code == 47 && PermissionHelper.overlaysSupported() && !PermissionHelper.canDrawOverlays(appContext)) || code == 129 || code == 131 || code == 173 || code == 810 ||
			(ActionChecks.needsWriteSettings(code) && PermissionHelper.writeSettingsSupported() && !PermissionHelper.canWriteSettings(appContext));
	}

	// runs the head task's actions from its next one until one waits for the proxy or the queue is done
	private static void runActions()
	{
		while (!queue.isEmpty())
		{
			Run run = queue.get(0);
			ArgsBundle action = run.task.getAction(run.next);

			if (action == null)
			{
				Log.debug(TAG, "done: " + run.task.getName());
				queue.remove(0);
			}
			else
			{
				ActionParams params = new ActionParams(action);
				if (needsProxy(params))
				{
					Intent i = new Intent(appContext, ProxyTransparent.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("aci", action.toBundle())
						.putExtra("pri", run.task.getPriority())
						.putExtra("lvars", run.vars);
					waitingForProxy = true;
					appContext.startActivity(i);
					return;
				}
				Log.warn(TAG, "no handler for action code " + params.getCode());
				run.next++;
			}
		}
		WakeLockManager.releaseAll();
	}

	public static void proxyFinished(Activity proxy)
	{
		proxyFinishedWithStatus(ExitStatus.OK, null);
	}

	// OK: next action; NeedRestart: the same action again; Error: the task ends. extras join the task's variables.
	public static synchronized void proxyFinishedWithStatus(ExitStatus status, Bundle extras)
	{
		if (!waitingForProxy || queue.isEmpty())
		{
			Log.warn(TAG, "proxy finished, no task waiting");
			return;
		}
		waitingForProxy = false;

		Run run = queue.get(0);
		if (extras != null)
			run.vars.putAll(extras);

		if (status == ExitStatus.Error)
		{
			Log.warn(TAG, "task ends on error: " + run.task.getName());
			queue.remove(0);
		}
		else if (status != ExitStatus.NeedRestart)
			run.next++;

		runActions();
	}
}
