package net.ixletro.android.tasker;

import android.content.DialogInterface;

/**
 * The download progress dialog was cancelled: stop listening and show the page online.
 */
public class DownloadCancelListener implements DialogInterface.OnCancelListener
{
	private final HTMLView view;

	public DownloadCancelListener(HTMLView view)
	{
		this.view = view;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		view.releaseResources();
		view.handleDownloadChoice(0);
	}
}
