package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;

/**
 * An action bundle: "code" int, then "arg0", "arg1", ...: a String for int and string args (an int arg
 * is a decimal literal or "%name" naming a local variable), a Boolean for bool args.
 */
public class ActionParams
{
	private final Bundle data;

	public ActionParams(ArgsBundle action)
	{
		data = action.toBundle();
	}

	public int getCode()
	{
		return data.getInt("code", -1);
	}

	public IntArg getIntArg(int n)
	{
		return new IntArg(data.get("arg" + n));
	}

	public BoolArg getBoolArg(int n)
	{
		return new BoolArg(Boolean.TRUE.equals(data.get("arg" + n)));
	}

	public StringArg getStringArg(int n)
	{
		Object v = data.get("arg" + n);
		return new StringArg((v instanceof String) ? (String) v : null);
	}

	public static class IntArg
	{
		private final Object value;

		IntArg(Object value)
		{
			this.value = value;
		}

		// Integer.MAX_VALUE when absent or unresolvable
		public int getValue(Context context, Bundle vars)
		{
			if (!(value instanceof String))
				return Integer.MAX_VALUE;
			String s = (String) value;
			if (s.startsWith("%"))
				s = (vars == null) ? null : vars.getString(s);
			if (s == null)
				return Integer.MAX_VALUE;
			try
			{
				return Integer.parseInt(s.trim());
			}
			catch (NumberFormatException e)
			{
				Log.debug("ActionParams", "int arg unresolved: " + value);
				return Integer.MAX_VALUE;
			}
		}
	}

	public static class BoolArg
	{
		private final boolean value;

		BoolArg(boolean value)
		{
			this.value = value;
		}

		public boolean getValue()
		{
			return value;
		}
	}

	public static class StringArg
	{
		private final String value;

		StringArg(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}
}
