/*
 * Gives the fixed base package name that resource lookups by name use.
 */
package net.ixletro.android.tasker;

public class PackageNameProvider
{
	public static String getBasePackage()
	{
		return "net.ixletro.android.tasker";
	}
}
