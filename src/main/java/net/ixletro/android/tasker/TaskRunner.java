package net.ixletro.android.tasker;

import android.app.Activity;

/**
 * Runs a callback's work on its own thread and hands the result back on the UI thread.
 */
public class TaskRunner
{
	public interface Callback
	{
		// off the UI thread
		Object doInBackground(Object[] args);

		// on the UI thread, with what doInBackground returned
		void onResult(Object result);
	}

	private final Callback callback;
	private final Object[] args;

	private TaskRunner(Callback callback, Object[] args)
	{
		this.callback = callback;
		this.args = args;
	}

	public static TaskRunner create(Callback callback, Object... args)
	{
		return new TaskRunner(callback, args);
	}

	public void execute(final Activity activity)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final Object result = callback.doInBackground(args);
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						callback.onResult(result);
					}
				});
			}
		}, "TaskRunner").start();
	}
}
