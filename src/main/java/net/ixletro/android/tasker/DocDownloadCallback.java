package net.ixletro.android.tasker;

/**
 * Passes the pick of the download choice dialog to the view; a cancel (-1) shows the page online.
 */
public class DocDownloadCallback implements ChoiceDialog.Callback
{
	private final HTMLView view;

	public DocDownloadCallback(HTMLView view)
	{
		this.view = view;
	}

	@Override
	public void onChoice(int index, String label)
	{
		view.handleDownloadChoice(index);
	}
}
