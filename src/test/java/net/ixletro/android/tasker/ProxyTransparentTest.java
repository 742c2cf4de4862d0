/*
 * Runs tasks through ExecuteService so that it starts ProxyTransparent, then drives that activity
 * with Robolectric and checks how it reports back. launch builds a three-action task, with the
 * action under test tagged first and then two 810 actions tagged next and later, and returns the
 * proxy intent, the started intent that carries aci. outcome reads which action the service sent
 * next: first means a rerun, next means the task goes on, and null means that the task ended.
 * Tests cover brightness, VPN consent, permission screens, document tree grants, unknown codes and
 * the script runner.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class ProxyTransparentTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Puts code and the tag in arg9, then each extra argument at arg0, arg1 and so on, as a
	 * boolean or a string; a null passes the String cast, so action(129, "first", "x", null,
	 * false, "1") stores x, null, false and "1".
	 */
	private static Bundle action(int code, String tag, Object... args)
	{
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putString("arg9", tag);
		for (int i = 0; i < args.length; i++)
			if (args[i] instanceof Boolean)
				b.putBoolean("arg" + i, (Boolean) args[i]);
			else
				b.putString("arg" + i, (String) args[i]);
		return b;
	}

	// ExecuteService runs a task of this action then two tagged "next" and "later"; the proxy it starts
	private Intent launch(Bundle lvars, Bundle first)
	{
		Bundle t = new Bundle();
		t.putBundle("act0", first);
		t.putBundle("act1", action(810, "next", "50"));
		t.putBundle("act2", action(810, "later", "50"));
		// lvars may be null; the task starts from the application context, not from an activity.
		ExecuteService.launchTask(app, new Task(new ArgsBundle(t)), lvars, "test", false);
		return nextProxy();
	}

	private ActivityController<ProxyTransparent> start(Bundle lvars, Bundle first)
	{
		return Robolectric.buildActivity(ProxyTransparent.class, launch(lvars, first)).setup();
	}

	private Intent nextProxy()
	{
		Intent i;
		// Skips started activities without an aci extra and gives null once none are left.
		while ((i = shadowOf(app).getNextStartedActivity()) != null && !i.hasExtra("aci"))
			;
		return i;
	}

	// how ExecuteService took the report: "first" runs the action again, "next" goes on, null ended the task
	private String outcome()
	{
		Intent i = nextProxy();
		// Each outcome call also reports the proxy it read as finished with Error.
		ExecuteService.proxyFinishedWithStatus(ExitStatus.Error, null);
		return (i == null) ? null : i.getBundleExtra("aci").getString("arg9");
	}

	// the delay's timer runs on its own thread and hands its report to the UI thread
	private static void awaitTimer() throws InterruptedException
	{
		// Waits 300 ms for the timer thread, then idles the main looper to run its posted report.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void brightnessSetsWindowThenGoesOnAfterDelay() throws Exception
	{
		ProxyTransparent p = start(null, action(810, "first", "100")).get();
		// Value 100 sets the window brightness to 100/255.
		assertEquals(100 / 255f, p.getWindow().getAttributes().screenBrightness, 0.001f);
		awaitTimer();
		assertTrue(p.isFinishing());
		assertEquals("next", outcome());

		Bundle vars = new Bundle();
		vars.putString("%lvl", "5");
		// The local variable %lvl is substituted; its value 5 gives a brightness of 20/255.
		p = start(vars, action(810, "first", "%lvl")).get();
		assertEquals(20 / 255f, p.getWindow().getAttributes().screenBrightness, 0.001f);
		awaitTimer();
		assertTrue(p.isFinishing());
		assertEquals("next", outcome());
	}

	@Test
	public void vpnReportsByResult()
	{
		Intent dialog = new Intent("test.VPN_DIALOG");
		// While prepare returns a consent intent, action 173 waits for it: OK reruns first, and a
		// cancel ends the task.
		ShadowVpnService.setPrepareResult(dialog);
		ProxyTransparent p = start(null, action(173, "first")).get();
		shadowOf(p).receiveResult(dialog, Activity.RESULT_OK, null);
		assertEquals("first", outcome());

		p = start(null, action(173, "first")).get();
		shadowOf(p).receiveResult(dialog, Activity.RESULT_CANCELED, null);
		assertNull(outcome());

		ShadowVpnService.setPrepareResult(null);
		// With no consent needed, the proxy finishes at once and the task goes on.
		assertTrue(start(null, action(173, "first")).get().isFinishing());
		assertEquals("next", outcome());
	}

	@Test
	public void permissionScreensReportByGrant()
	{
		ShadowSettings.setCanDrawOverlays(false);
		// Without overlay permission, action 47 opens the overlay settings screen with request
		// code 4; once permission is granted, even a cancelled result counts.
		ProxyTransparent p = start(null, action(47, "first")).get();
		IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(4, r.requestCode);
		assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, r.intent.getAction());
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(p).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		assertEquals("next", outcome()); // granted: the rerun needs no screen

		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		// With the write-settings op errored, action 811 opens this package's settings screen with
		// request code 3, and an OK result still ends the task while the op stays errored.
		p = start(null, action(811, "first")).get();
		r = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(3, r.requestCode);
		assertEquals("package:" + app.getPackageName(), r.intent.getDataString());
		shadowOf(p).receiveResult(r.intent, Activity.RESULT_OK, null);
		assertNull(outcome());

		// a screen that cannot be shown ends the task too
		ShadowSettings.setCanDrawOverlays(false);
		// checkActivities(true) makes starting an unresolvable screen fail, and both codes then
		// finish at once and end the task.
		shadowOf(app).checkActivities(true);
		for (int code : new int[] {47, 811})
		{
			assertTrue(start(null, action(code, "first")).get().isFinishing());
			assertNull(outcome());
		}
	}

	@Test
	public void documentTreeGrantKeptThenRestart()
	{
		String tree = "content://com.android.externalstorage.documents/tree/primary%3AJs";
		// Action 131 names a document inside a tree that has not been granted, so the proxy asks
		// for OPEN_DOCUMENT_TREE.
		Bundle js = action(131, "first", tree + "/document/primary%3AJs%2Fa.js");
		ProxyTransparent p = start(null, js).get();
		IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, r.intent.getAction());
		shadowOf(p).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		assertNull(outcome());

		p = start(null, js).get();
		r = shadowOf(p).getNextStartedActivityForResult();
		Intent picked = new Intent().setData(Uri.parse(tree)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		shadowOf(p).receiveResult(r.intent, Activity.RESULT_OK, picked);
		// An OK result with persistable flags keeps the tree grant, and the action is rerun.
		assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri().toString());
		assertEquals("first", outcome());
	}

	@Test
	public void unknownCodeOrNoExtrasReportOnce()
	{
		// ExecuteService sends no unknown code: the proxy of a waiting task gets one
		Intent i = launch(null, action(810, "first", "50")).putExtra("aci", action(9999, "x"));
		// The proxy given code 9999 runs through to destroy and reports exactly once: the next
		// proxy is tagged next, and none follows it.
		Robolectric.buildActivity(ProxyTransparent.class, i).setup().pause().stop().destroy();
		assertEquals("next", nextProxy().getBundleExtra("aci").getString("arg9"));
		assertNull(nextProxy());
		ExecuteService.proxyFinishedWithStatus(ExitStatus.Error, null);

		launch(null, action(810, "first", "50"));
		// A proxy started with no extras at all still reports, and the task goes on.
		Robolectric.buildActivity(ProxyTransparent.class, new Intent(app, ProxyTransparent.class)).setup().pause().stop().destroy();
		assertEquals("next", outcome());
	}

	@Test
	public void scriptRunsWithLibsAndEndsThroughCallback() throws Exception
	{
		Bundle vars = new Bundle();
		vars.putString("%num", "3");
		// arg0 is the script and arg1 holds library URLs separated by a comma and a newline; the
		// page turns each into a script tag, declares %num as the string var num, and places
		// exit() after the script.
		ProxyTransparent p = start(vars, action(129, "first", "out = num * 2;", "/sdcard/lib.js,\nhttp://h/l2.js", true)).get();
		String page = shadowOf(p.scriptRunner.webView).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<script src=\"file:///sdcard/lib.js\"></script>\n<script src=\"http://h/l2.js\"></script>"));
		assertTrue(page.contains("var num = \"3\";"));
		assertTrue(page.indexOf("out = num * 2;") < page.lastIndexOf("exit();"));

		// the page calls the interface object as the script runs
		ScriptRunner.Bridge bridge = (ScriptRunner.Bridge) shadowOf(p.scriptRunner.webView).getJavascriptInterface("app");
		// setLocal then exit finishes the proxy, and the next proxy carries %out as "6" in its
		// local variables.
		bridge.setLocal("out", "6");
		bridge.exit();
		assertTrue(p.isFinishing());
		Intent next = nextProxy();
		assertEquals("next", next.getBundleExtra("aci").getString("arg9"));
		assertEquals("6", next.getBundleExtra("lvars").getString("%out"));
		ExecuteService.proxyFinishedWithStatus(ExitStatus.Error, null);

		p = start(null, action(129, "first", "throw 1;")).get();
		((ScriptRunner.Bridge) shadowOf(p.scriptRunner.webView).getJavascriptInterface("app")).error("Uncaught 1");
		// An error reported through the bridge ends the task.
		assertNull(outcome());

		p = start(null, action(129, "first", "for (;;);", null, false, "1")).get();
		// Running the TimeoutTask directly stands for the timer firing, and it also ends the task.
		new TimeoutTask(p).run();
		assertNull(outcome());

		// 131 reads its file, named here through a local variable
		File js = new File(app.getCacheDir(), "a.js");
		Files.write(js.toPath(), "out = 7;".getBytes("UTF-8"));
		vars = new Bundle();
		vars.putString("%f", js.getPath());
		// Action 131 reads the script from the file named by %f and loads its content into the
		// page.
		p = start(vars, action(131, "first", "%f")).get();
		assertTrue(shadowOf(p.scriptRunner.webView).getLastLoadDataWithBaseURL().data.contains("out = 7;"));
		ExecuteService.proxyFinishedWithStatus(ExitStatus.Error, null);

		// A missing script file makes the proxy finish at once, and the task goes on.
		assertTrue(start(null, action(131, "first", "/no/such.js")).get().isFinishing());
		assertEquals("next", outcome());
	}
}
