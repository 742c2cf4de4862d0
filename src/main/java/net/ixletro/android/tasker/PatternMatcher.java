package net.ixletro.android.tasker;

import java.util.regex.Pattern;

/**
 * Call rule keys: '*' stands for any run of characters, anything else for itself; the whole
 * number must match, so "0123*" matches 0123456 but not 0999.
 */
public class PatternMatcher
{
	public static boolean matches(String pattern, String number)
	{
		String[] parts = pattern.split("\\*", -1);
		StringBuilder re = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
				re.append(".*");
			re.append(Pattern.quote(parts[i]));
		}
		return Pattern.matches(re.toString(), number);
	}
}
