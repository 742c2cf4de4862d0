/*
 * Checks how the app takes in shared files and intents, and what its content provider, call
 * receiver and device admin helper return. setUp marks storage mounted, initializes services and
 * registers MyContentProvider, so the provider can be queried in every test. share writes a file
 * to the cache and opens it through IntentHandler as a VIEW intent, which copies task and project
 * files into their folders. The provider's tasks and prefs rows are read back through the
 * ContentResolver and change with the preferences that setPref commits.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportTest
{
	/**
	 * Content URIs served by the provider that setUp registers.
	 */
	private static final Uri TASKS = Uri.parse("content://net.ixletro.android.tasker/tasks");
	private static final Uri PREFS = Uri.parse("content://net.ixletro.android.tasker/prefs");

	private final Context ctx = RuntimeEnvironment.getApplication();
	private ContentResolver cr;

	// the platform refuses lockNow to an app that is no active admin
	@Implements(DevicePolicyManager.class)
	public static class AdminOnlyLock extends ShadowDevicePolicyManager
	{
		@Implementation
		protected void lockNow()
		{
			if (getActiveAdmins().isEmpty())
				throw new SecurityException("no active admin");
			super.lockNow();
		}
	}

	@Before
	public void setUp()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceInitializer.init(ctx, "test");
		// The provider has to be registered with Robolectric before cr can resolve TASKS and
		// PREFS.
		Robolectric.setupContentProvider(MyContentProvider.class);
		cr = ctx.getContentResolver();
	}

	private File share(String name, String content) throws Exception
	{
		File f = new File(ctx.getCacheDir(), name);
		// The file's suffix, such as .tsk.xml, .prj.xml or .txt, decides how IntentHandler treats
		// it.
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		// setup runs onCreate, so the import has finished when this returns.
		Robolectric.buildActivity(IntentHandler.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup();
		return f;
	}

	/**
	 * A positive projectId adds priority 5 and the project's id; item(1, ..., 3) is a task in
	 * project 3, and item(3, "Work", 0) is project 3 itself, as the first test pairs them.
	 */
	private static String item(int id, String name, int projectId)
	{
		Bundle b = new Bundle();
		b.putInt("id", id);
		b.putString("name", name);
		if (projectId > 0)
		{
			b.putInt("pri", 5);
			b.putInt("pid", projectId);
		}
		return new ArgsBundle(b).serialize();
	}

	private void setPref(String key, boolean on)
	{
		// commit writes synchronously, so a provider query right after it sees the value.
		AppUtilities.getPrefs(ctx).edit().putBoolean(key, on).commit();
	}

	@Test
	public void importedTaskIsServedByProvider() throws Exception
	{
		share("work.prj.xml", item(3, "Work", 0));
		share("mum.tsk.xml", item(1, "Call Mum", 3));
		File mum = new File(Task.getDirectory(), "mum.tsk.xml");
		// shared again from its own folder, it stays as it is
		Robolectric.buildActivity(IntentHandler.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(mum))).setup();
		// Opening the file again from its own folder leaves its content byte for byte as it was.
		assertEquals(item(1, "Call Mum", 3), new String(Files.readAllBytes(mum.toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(Project.getDirectory(), "work.prj.xml").exists());

		// With aExt on, the provider answers queries; with it off, a query gives null.
		setPref("aExt", true);
		Cursor c = cr.query(TASKS, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Call Mum", c.getString(c.getColumnIndex("name")));
		// project_name is resolved from the task's project id 3 to that project's name.
		assertEquals("Work", c.getString(c.getColumnIndex("project_name")));
		c.close();
		// A projection that names the colour column gives null rather than a cursor.
		assertNull(cr.query(TASKS, new String[] {"name", "colour"}, null, null, null));

		setPref("aExt", false);
		assertNull(cr.query(TASKS, null, null, null, null));
	}

	@Test
	public void otherFileGivesMessage() throws Exception
	{
		File f = share("notes.txt", "hello");
		// A file of no known kind gets the s882 toast and is not copied into the task folder.
		assertEquals(ctx.getString(R.string.s882), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Task.getDirectory(), f.getName()).exists());
	}

	// Android's path patterns do not backtrack: a dot before the kind needs its own pattern
	@Test
	public void dottedPathsReachHandler()
	{
		// Each path has extra dots before its kind, and the .txt path must match no handler.
		for (String path : new String[] { "file:///sdcard/home.v2.tsk.xml", "file:///sdcard/Android/data/com.x/a.prf.xml", "http://host/v1.2/x.tsk.xml", "file:///sdcard/a.b.txt" })
		{
			List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(path)), 0);
			assertEquals(path, !path.endsWith(".txt"), found.size() == 1 && found.get(0).activityInfo.name.equals(IntentHandler.class.getName()));
		}
	}

	@Test
	public void sharedLinkIsDownloadedIntoFolder()
	{
		Uri link = Uri.parse("http://example.com/x/mum.tsk.xml");
		// An http link is not read directly; it is queued with DownloadManager.
		Robolectric.buildActivity(IntentHandler.class, new Intent(Intent.ACTION_VIEW, link)).setup();
		DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(0));
		assertEquals(link, r.getUri());
		// The destination is the task folder under the link's last path segment, and the title
		// names a task download.
		assertEquals(Uri.fromFile(new File(Task.getDirectory(), "mum.tsk.xml")), r.getDestination());
		assertEquals("Download Task", r.getTitle().toString());

		// an encoded separator in the last segment still lands in the folder
		Robolectric.buildActivity(IntentHandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/x/..%2F..%2Fdad.tsk.xml"))).setup();
		// The encoded separators are dropped, and only dad.tsk.xml is kept as the name inside the
		// task folder.
		assertEquals(Uri.fromFile(new File(Task.getDirectory(), "dad.tsk.xml")), shadowOf(shadowOf(dm).getRequest(1)).getDestination());
	}

	@Test
	public void shortcutTaskGoesOnWithStoredPriority()
	{
		// wtp holds the priority that a shortcut task runs with.
		AppUtilities.getPrefs(ctx).edit().putInt("wtp", 9).commit();
		// The shortcut carries a serialized task of priority 5, and the handler broadcasts it
		// again under the same action with the stored priority 9.
		Intent i = new Intent("net.ixletro.android.tasker.WIDICKYUM").putExtra("mcro", item(1, "Call Mum", 3));
		Robolectric.buildActivity(IntentHandler.class, i).setup();
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("net.ixletro.android.tasker.WIDICKYUM", sent.getAction());
		assertEquals(9, new Task(new ArgsBundle(sent.getStringExtra("mcro"))).getPriority());
	}

	/**
	 * Returns the first row's enabled and ext_access values joined by a space.
	 */
	private String prefsRow()
	{
		Cursor c = cr.query(PREFS, null, null, null, null);
		c.moveToFirst();
		String row = c.getString(c.getColumnIndex("enabled")) + " " + c.getString(c.getColumnIndex("ext_access"));
		c.close();
		return row;
	}

	@Test
	public void prefsRowFollowsSettings()
	{
		// By default enabled is true and ext_access is false.
		assertEquals("true false", prefsRow());
		setPref("aExt", true);
		// After MonitorService.stop, enabled reads false, and ext_access follows the aExt value
		// set just before.
		MonitorService.stop(ctx, true);
		assertEquals("false true", prefsRow());
	}

	/**
	 * Sends an ordered broadcast with the number as its starting result data; this final receiver
	 * runs last and records the data after any app receiver has rewritten it, and the one-element
	 * array lets the inner class hand it out.
	 */
	private String dial(String number)
	{
		final String[] result = new String[1];
		ctx.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// The ordered broadcast is delivered only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	@Test
	public void callRulesRewriteNumbers()
	{
		// The rules map patterns to replacements: 0123456 matches 0123* and becomes 555, while
		// 0999 matches no rule and passes unchanged.
		ctx.getSharedPreferences(PrefNames.CALL_RULES, 0).edit().putString("0123*", "555").putString("07*", "block").commit();
		assertEquals("555", dial("0123456"));
		assertEquals("0999", dial("0999"));
		// blocking is not this receiver's pass
		assertEquals("0777", dial("0777"));

		// Once a catch-all * rule exists, it wins over 0123* for 0123456 too.
		ctx.getSharedPreferences(PrefNames.CALL_RULES, 0).edit().putString("*", "444").commit();
		assertEquals("444", dial("0123456"));
		assertEquals("444", dial("0999"));
	}

	@Test
	@Config(shadows = AdminOnlyLock.class)
	public void lockScreenNeedsAdmin()
	{
		assertFalse(MyDeviceAdminReceiver.isAdminActive(ctx));
		// Without an admin, lockScreen returns false instead of letting the SecurityException
		// escape.
		assertFalse(MyDeviceAdminReceiver.lockScreen(ctx));
		DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(ctx, MyDeviceAdminReceiver.class));
		assertTrue(MyDeviceAdminReceiver.isAdminActive(ctx));
		assertTrue(MyDeviceAdminReceiver.lockScreen(ctx));
	}
}
