package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Hears the end of the guide download that HTMLView.downloadDoc started: unpacks the zip into the
 * language folder and shows the page that was asked for from there.
 */
public class DocDownloadReceiver extends BroadcastReceiver
{
	private final HTMLView view;
	private final File dir;
	private final String lang;

	public DocDownloadReceiver(HTMLView view, File dir, String lang)
	{
		this.view = view;
		this.dir = dir;
		this.lang = lang;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		File zip = getZip(view.getResources(), dir, lang);

		boolean unpacked = unpack(zip, dir);

		view.releaseResources();

		if (unpacked)
		{
			view.currentUrl = "file:///" + new File(dir, view.pendingDoc).toString();
			view.loadUrl(view.currentUrl);
		}
		else
			view.handleDownloadChoice(0);
	}

	// the name HTMLView.downloadDoc gives the zip in the language folder
	static File getZip(Resources res, File dir, String lang)
	{
		return new File(dir, lang + "." + HTMLView.getLanguageName(res, lang) + ".zip");
	}

	/**
	 * Unpacks every entry of the zip into dir and then deletes the zip. False when the zip is
	 * missing, cannot be read through or gives no file (a file that is not a zip gives none).
	 */
	public static boolean unpack(File zip, File dir)
	{
		boolean ok = false;
		ZipInputStream in = null;

		try
		{
			in = new ZipInputStream(new FileInputStream(zip));
			byte [] buf = new byte[8192];
			ZipEntry entry;

			while ((entry = in.getNextEntry()) != null)
			{
				File out = new File(dir, entry.getName());

				if (entry.isDirectory())
					out.mkdirs();
				else
				{
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					try
					{
						int n;
						while ((n = in.read(buf)) > 0)
							os.write(buf, 0, n);
					}
					finally
					{
						os.close();
					}
					ok = true;
				}
			}
		}
		catch (IOException e)
		{
			ok = false;
			Log.error("DDR", "unpack " + zip, e);
		}
		finally
		{
			if (in != null)
				AppUtilities.closeQuietly(in);
			zip.delete();
		}
		return ok;
	}
}
