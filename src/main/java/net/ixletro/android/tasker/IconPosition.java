package net.ixletro.android.tasker;

// where an ItemMenu item shows its icon
public enum IconPosition
{
	Bottom
}
