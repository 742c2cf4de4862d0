package net.ixletro.android.tasker;

/**
 * The icon source list of ImageSelect: a pick goes to handleTypeSelect, a cancel ends the screen.
 */
public class TypeListCallback implements ChoiceDialog.Callback
{
	private final ImageSelect view;

	public TypeListCallback(ImageSelect view)
	{
		this.view = view;
	}

	@Override
	public void onChoice(int index, String label)
	{
		if (index == -1)
			view.finishSafely();
		else
			view.handleTypeSelect(label);
	}
}
