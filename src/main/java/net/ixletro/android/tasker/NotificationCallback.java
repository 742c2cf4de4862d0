package net.ixletro.android.tasker;

/**
 * What the notification listener offers the app: reading and requesting the interrupt filter.
 */
public interface NotificationCallback
{
	int interfaceGetCurrentInterruptFilter();
	void interfaceRequestInterruptFilter(int filter);
}
