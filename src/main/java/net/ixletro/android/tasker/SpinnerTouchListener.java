/*
 * Lets a MySpinner know each time it is touched, before the spinner's own handling runs.
 */
package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;

public class SpinnerTouchListener implements View.OnTouchListener
{
	private final MySpinner spinner;

	public SpinnerTouchListener(MySpinner spinner)
	{
		this.spinner = spinner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Called for every touch event: down, move and up alike.
		spinner.markTouched();
		// not consumed: the spinner still handles the touch
		return false;
	}
}
