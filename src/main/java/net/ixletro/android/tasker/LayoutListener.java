/*
 * Callback that receives the new width and height after a layout change.
 */
package net.ixletro.android.tasker;

public interface LayoutListener
{
	void onLayoutChanged(int w, int h);
}
