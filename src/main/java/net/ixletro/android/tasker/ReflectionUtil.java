package net.ixletro.android.tasker;

public class ReflectionUtil
{
	// value of the public field name of o, or null when there is no such field
	public static Object getFieldValue(Object o, String name)
	{
		try
		{
			return o.getClass().getField(name).get(o);
		}
		catch (Exception e)
		{
			Log.warn("RU", "getFieldValue: " + name + ": " + e);
			return null;
		}
	}

	public static Object newInstance(String className)
	{
		try
		{
			return Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			Log.warn("RU", "newInstance: " + className + ": " + e);
			return null;
		}
	}
}
