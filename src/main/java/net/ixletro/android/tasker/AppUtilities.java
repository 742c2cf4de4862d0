/*
 * Static helpers shared across the app: preferences, the external storage folders, copying files
 * and reading streams, array lookups, number parsing, SDK checks, spinner adapters, toasts and
 * DownloadManager requests. The toast helpers all end in the private showToast, and those that
 * take a resource id resolve it through ResourceHelper first. appContext is shared state that
 * screens set; isOnline reads it and reports offline until it is set. The stream helpers close
 * what they are given through closeQuietly, which never throws.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

public class AppUtilities
{
	private static final String TAG = "AU";

	// the application context, set when a screen of the app starts (MyActivity) or on reload
	static Context appContext;

	public static SharedPreferences getPrefs(Context context)
	{
		// Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
		return context.getSharedPreferences(PrefNames.PREFS, 0);
	}

	public static File getSdCardDir()
	{
		// Null when storage is not mounted, for instance when it is removed or shared, so callers
		// must check.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ?
			Environment.getExternalStorageDirectory() : null;
	}

	public static File getTaskerDataDir()
	{
		File sd = getSdCardDir();
		// A null from getSdCardDir passes through; checkEnvironment relies on this.
		return (sd == null) ? null : new File(sd, "ixletro");
	}

	public static boolean ensureDir(File dir)
	{
		// isDirectory is tested first, so an existing folder never reaches mkdirs. The result is
		// false when the path is a plain file or cannot be created.
		return dir.isDirectory() || dir.mkdirs();
	}

	// keeps the media scanner out of dir
	public static void ensureNoMedia(File dir, boolean create)
	{
		// With create false, the marker is only added when the folder already exists; the
		// isDirectory test below skips it otherwise.
		if (create)
			ensureDir(dir);
		File noMedia = new File(dir, ".nomedia");
		try
		{
			if (dir.isDirectory() && !noMedia.exists())
				noMedia.createNewFile();
		}
		catch (IOException e)
		{
			Log.warn(TAG, "ensureNoMedia: " + noMedia, e);
		}
	}

	// the folder is made when missing
	public static boolean isWritableDir(File dir)
	{
		// ensureDir runs first because canWrite is false for a folder that does not exist yet.
		return ensureDir(dir) && dir.canWrite();
	}

	public static File copyFile(File src, File dstDir)
	{
		// The copy keeps the source's name, and FileOutputStream overwrites any file of that name
		// in dstDir.
		File dst = new File(dstDir, src.getName());
		InputStream in = null;
		OutputStream out = null;
		try
		{
			// importing a file from its own folder: nothing to copy
			if (dst.getCanonicalFile().equals(src.getCanonicalFile()))
				return dst;
			in = new FileInputStream(src);
			// The output is opened only after the canonical check; in the same-file case, opening
			// it would truncate the source before it is read.
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, so the > 0 test ends the loop.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		}
		catch (IOException e)
		{
			Log.warn(TAG, "copyFile: " + src + " -> " + dstDir, e);
			// A null return tells the caller the copy failed.
			dst = null;
		}
		finally
		{
			// Both streams are closed here even when opening failed; closeQuietly ignores nulls.
			closeQuietly(in);
			closeQuietly(out);
		}
		return dst;
	}

	// the whole stream as UTF-8 text; the stream is closed
	public static String readText(InputStream in) throws IOException
	{
		try
		{
			// All the bytes are gathered before one decode, so a multi-byte UTF-8 character split
			// across two reads still decodes correctly.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		}
		finally
		{
			// The stream is closed even when a read fails, and that IOException still reaches the
			// caller.
			closeQuietly(in);
		}
	}

	public static void closeQuietly(Closeable c)
	{
		try
		{
			if (c != null)
				c.close();
		}
		catch (IOException e)
		{
			Log.warn(TAG, "close: " + e);
		}
	}

	public static boolean isEmpty(Object[] array) { return array == null || array.length == 0; }

	public static boolean isEmpty(Collection<?> c) { return c == null || c.isEmpty(); }

	public static int indexOf(String s, String[] array)
	{
		// Returns the first match, or -1 for no match or a null array. For example, "b" in {"a",
		// "b"} gives 1.
		if (array != null)
			for (int i = 0; i < array.length; i++)
				if (array[i].equals(s))
					return i;
		return -1;
	}

	public static int indexOf(int value, int[] array)
	{
		// For example, 812 in {811, 812, 813} gives 1; ActionChecks only tests for >= 0.
		if (array != null)
			for (int i = 0; i < array.length; i++)
				if (array[i] == value)
					return i;
		return -1;
	}

	public static String format(String fmt, Object... args)
	{
		// String.format uses the device's default locale, so decimal separators follow the user's
		// settings.
		return String.format(fmt, args);
	}

	public static String textOf(EditText edit)
	{
		return edit.getText().toString().trim();
	}

	// null when text is not a number
	public static Double parseDouble(String text)
	{
		try
		{
			// Double.valueOf accepts the literal "NaN", so it is turned away here; "Infinity"
			// still passes.
			Double d = Double.valueOf(text);
			return d.isNaN() ? null : d;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public static int getSdkVersion() { return Build.VERSION.SDK_INT; }

	public static boolean hasPermission(Context context, String perm)
	{
		// During an incoming IPC call this checks the caller; otherwise it checks this app.
		return context.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isLandscape(Context context)
	{
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isOnline()
	{
		if (appContext == null)
			return false;
		NetworkInfo info = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network.
		return info != null && info.isConnected();
	}

	public static int textWidth(String text, Paint paint)
	{
		// Rounds a fractional width up, so 12.3 pixels becomes 13 and text is never clipped.
		return (int) Math.ceil(paint.measureText(text));
	}

	public static int toPixels(int dp)
	{
		// Uses the system display density. For example, 10 dp at density 2.75 is 27.5, which
		// Math.round makes 28.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static String toStringOrNull(Object o) { return (o == null) ? null : o.toString(); }

	public static void appendWithSeparator(StringBuilder sb, String s, char sep)
	{
		// The separator goes only between items: appending "a" and then "b" with ',' to an empty
		// builder gives "a,b".
		if (sb.length() > 0)
			sb.append(sep);
		sb.append(s);
	}

	// column of the first row at uri as text (type String.class, as the caller asks); null when there is none
	public static Object queryValue(ContentResolver resolver, Uri uri, String column, Class<?> type)
	{
		Object value = null;
		// Only the one column is asked for, and only the first row is read.
		Cursor c = resolver.query(uri, new String[] { column }, null, null, null);
		if (c != null)
		{
			if (c.moveToFirst() && !c.isNull(0))
				value = c.getString(0);
			// The cursor is closed here whether or not a row was found.
			c.close();
		}
		return value;
	}

	public static ArrayAdapter<String> getArrayAdapter(Context context, int arrayNumber)
	{
		return getStringAdapter(context, ResourceHelper.getStrings(context, arrayNumber));
	}

	public static ArrayAdapter<String> getStringAdapter(Context context, String[] items)
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
		// The drop-down rows use a different layout from the closed spinner.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	public static void showMessage(Context context, int id, Object... args)
	{
		showToast(context, ResourceHelper.getString(context, id, args), Toast.LENGTH_LONG);
	}

	public static void showError(Context context, int id, Object... args)
	{
		String text = ResourceHelper.getString(context, id, args);
		// Logged at error level as well as shown, unlike showMessage.
		Log.error(TAG, text);
		showToast(context, text, Toast.LENGTH_LONG);
	}

	public static void showNotice(Context context, int titleId, int textId, int duration)
	{
		showToast(context, ResourceHelper.getString(context, titleId) + ": " + ResourceHelper.getString(context, textId), duration);
	}

	public static void showToast(Context context, String text)
	{
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	private static void showToast(Context context, String text, int duration)
	{
		Toast.makeText(context, text, duration).show();
	}

	public static void flash(Context context, int id, Object[] args)
	{
		showToast(context, ResourceHelper.getString(context, id, args), Toast.LENGTH_SHORT);
	}

	public static void flashText(Context context, String text, Object[] args)
	{
		// The text is treated as a format only when args are given, so a plain message containing
		// % is shown as it is.
		showToast(context, isEmpty(args) ? text : format(text, args), Toast.LENGTH_SHORT);
	}

	public static void flashLong(Context context, int id, Object[] args)
	{
		showMessage(context, id, args);
	}

	public static void flashError(Context context, int id, Object[] args)
	{
		// The text is already formatted, so null args keep flashText from formatting it a second
		// time.
		flashErrorText(context, ResourceHelper.getString(context, id, args), null);
	}

	public static void flashErrorText(Context context, String text, Object[] args)
	{
		Log.warn(TAG, text);
		flashText(context, text, args);
	}

	public static void toastForNumber(Context context, String number, String text, int duration)
	{
		showToast(context, number + ": " + text, duration);
	}

	public static long startDownload(Activity activity, String title, Uri uri, File target, String mime, String doneText)
	{
		return sendFile(activity, title, uri, target, mime, doneText);
	}

	// the host's DownloadManager fetches uri into target; doneText is shown in its completion notification
	public static long sendFile(Context context, String title, Uri uri, File target, String mime, String doneText)
	{
		// The destination is given as a file: URI built from target.
		DownloadManager.Request request = new DownloadManager.Request(uri)
			.setTitle(title)
			.setMimeType(mime)
			.setDestinationUri(Uri.fromFile(target));
		// Without doneText, the request keeps DownloadManager's default notification behaviour.
		if (doneText != null)
			request.setDescription(doneText)
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The returned id names this download in DownloadManager.
		long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		Log.debug(TAG, "download " + id + ": " + uri + " -> " + target);
		return id;
	}

	// from Android 8 the host delivers few implicit broadcasts to receivers of the manifest
	public static boolean restrictStaticReceivers()
	{
		// O is API 26.
		return getSdkVersion() >= Build.VERSION_CODES.O;
	}

	public static boolean usesAltStrings()
	{
		return false;
	}

	public static void checkEnvironment()
	{
		// A missing storage folder is only logged; nothing stops the app.
		if (getTaskerDataDir() == null)
			Log.warn(TAG, "no external storage: files cannot be saved");
	}

	// the status bar pulldown cannot be opened by an app before Android 4.2
	public static boolean isPulldownUnsupported()
	{
		return getSdkVersion() < 17;
	}
}
