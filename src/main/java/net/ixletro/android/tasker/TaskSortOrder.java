/*
 * The sort orders for task lists; TaskRegistry.getTasks takes one of them.
 */
package net.ixletro.android.tasker;

public enum TaskSortOrder
{
	Alpha
}
