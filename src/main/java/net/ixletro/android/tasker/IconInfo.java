package net.ixletro.android.tasker;

import android.net.Uri;
import android.os.Bundle;

/**
 * An icon, kept as one layer: a Bundle with the keys of one kind of icon (a URI, a file path, an
 * icon pack's icon or a reference to an app).
 */
public class IconInfo
{
	private static final String KEY_URI = "uri";
	private static final String KEY_PATH = "path";
	private static final String KEY_PACK = "ipkg";
	private static final String KEY_NAME = "iname";
	private static final String KEY_REF_TYPE = "rtype";
	private static final String KEY_REF_INDEX = "rindex";

	private final ArgsBundle layer;

	public IconInfo()
	{
		this(new ArgsBundle());
	}

	public IconInfo(ArgsBundle layer)
	{
		this.layer = layer;
	}

	private Bundle clear()
	{
		Bundle b = layer.toBundle();
		b.clear();
		return b;
	}

	public void setUri(Uri uri)
	{
		clear().putString(KEY_URI, uri.toString());
	}

	public void setPath(String path)
	{
		clear().putString(KEY_PATH, path);
	}

	public void setIpackIcon(String pkg, String name)
	{
		Bundle b = clear();
		b.putString(KEY_PACK, pkg);
		b.putString(KEY_NAME, name);
	}

	public void setRef(int refType, String refIndex)
	{
		Bundle b = clear();
		b.putInt(KEY_REF_TYPE, refType);
		b.putString(KEY_REF_INDEX, refIndex);
	}

	// only layer 0 exists
	public ArgsBundle getLayer(int index)
	{
		return layer;
	}
}
