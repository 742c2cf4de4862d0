package net.ixletro.android.tasker;

/**
 * The "ssc" bundle AppSelect returns: what was picked (TYPE_APP) and its component.
 */
public class ShortcutIconBundle
{
	public static final int TYPE_APP = 1;

	static final String KEY_TYPE = "type";
	static final String KEY_COMPONENT = "cmp";

	private final ArgsBundle args;

	public ShortcutIconBundle(ArgsBundle args)
	{
		this.args = args;
	}

	public int getRefType()
	{
		return args.toBundle().getInt(KEY_TYPE, -1);
	}

	// the flattened ComponentName of the picked app's launcher activity
	public String getRefIndex()
	{
		return args.toBundle().getString(KEY_COMPONENT);
	}
}
