/*
 * Spinner that records whether the user has touched it and lets callers ask. A
 * SpinnerTouchListener set in each constructor calls markTouched, and no method here clears the
 * flag.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.widget.Spinner;

public class MySpinner extends Spinner
{

	boolean touched;

	public MySpinner(Context c) {
		super(c);
		this.touched = false;
		setupTouchListener();
	}

	public MySpinner(Context context, int mode) {
		// The mode argument is ignored; dropdown mode is always used.
		super(context, MODE_DROPDOWN);
		this.touched = false;
		setupTouchListener();
	}
	
	private void setupTouchListener() {
		// the listener sets the touched flag when the spinner is touched
		this.setOnTouchListener(new SpinnerTouchListener(this));
	}
		
	public final void markTouched() { this.touched = true; }
	public final boolean isTouched() { return this.touched; }
}
