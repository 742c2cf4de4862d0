package net.ixletro.android.tasker;

import android.os.Bundle;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.StringReader;
import java.io.StringWriter;

/**
 * A Bundle of String, int, boolean and nested Bundle values with one plain XML text form:
 * <bundle><str k="name">..</str><int k="id">3</int><bool k=".."/><bundle k="act0">..</bundle></bundle>.
 * The same text is the content of the task, profile, project and scene files and of the "mcro" extra.
 */
public class ArgsBundle
{
	private final Bundle bundle;

	public ArgsBundle()
	{
		this(new Bundle());
	}

	public ArgsBundle(Bundle b)
	{
		bundle = (b == null) ? new Bundle() : b;
	}

	public ArgsBundle(String serialized)
	{
		bundle = parse(serialized);
	}

	public Bundle toBundle()
	{
		return bundle;
	}

	public String serialize()
	{
		StringWriter w = new StringWriter();
		try
		{
			XmlSerializer s = Xml.newSerializer();
			s.setOutput(w);
			s.startDocument("UTF-8", null);
			write(s, null, bundle);
			s.endDocument();
		}
		catch (Exception e)
		{
			Log.error("ArgsBundle", "serialize", e);
		}
		return w.toString();
	}

	private static void write(XmlSerializer s, String key, Bundle b) throws Exception
	{
		s.startTag(null, "bundle");
		if (key != null)
			s.attribute(null, "k", key);
		for (String k : b.keySet())
		{
			Object v = b.get(k);
			String tag;
			if (v instanceof Bundle)
			{
				write(s, k, (Bundle) v);
				continue;
			}
			else if (v instanceof String)
				tag = "str";
			else if (v instanceof Integer)
				tag = "int";
			else if (v instanceof Boolean)
				tag = "bool";
			else
			{
				Log.warn("ArgsBundle", "skip value of " + k + ": " + v);
				continue;
			}
			s.startTag(null, tag).attribute(null, "k", k).text(v.toString()).endTag(null, tag);
		}
		s.endTag(null, "bundle");
	}

	private static Bundle parse(String text)
	{
		Bundle root = new Bundle();
		if (text == null)
			return root;
		try
		{
			XmlPullParser p = Xml.newPullParser();
			p.setInput(new StringReader(text));
			while (p.next() != XmlPullParser.START_TAG)
				if (p.getEventType() == XmlPullParser.END_DOCUMENT)
					return root;
			read(p, root);
		}
		catch (Exception e)
		{
			Log.error("ArgsBundle", "parse", e);
		}
		return root;
	}

	// p is on a <bundle> start tag; fills b up to its end tag
	private static void read(XmlPullParser p, Bundle b) throws Exception
	{
		while (p.nextTag() == XmlPullParser.START_TAG)
		{
			String tag = p.getName(), k = p.getAttributeValue(null, "k");
			if (tag.equals("bundle"))
			{
				Bundle child = new Bundle();
				read(p, child);
				b.putBundle(k, child);
				continue;
			}
			String v = p.nextText();
			if (tag.equals("str"))
				b.putString(k, v);
			else if (tag.equals("int"))
				b.putInt(k, Integer.parseInt(v.trim()));
			else if (tag.equals("bool"))
				b.putBoolean(k, Boolean.parseBoolean(v.trim()));
			else
				Log.warn("ArgsBundle", "unknown tag: " + tag);
		}
	}
}
