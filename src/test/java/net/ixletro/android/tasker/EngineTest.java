/*
 * Robolectric tests that drive the engine end to end. Helpers write task and profile files, then a
 * receiver, service, notification button or widget intent fires. Each task run shows up as a
 * started ProxyTransparent activity: its "aci" bundle holds the action code and its "pri" extra
 * holds the priority. The tests end the running action with ExecuteService.proxyFinished or
 * proxyFinishedWithStatus, because a queued task waits behind the running one, as
 * proxyStatusDecidesHowTaskGoesOn shows. Static state such as MonitorService's enabled flag and
 * ReceiverStaticInternal's disabled flag is set inside the tests.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
	/**
	 * Prefix of the app's own intent action names, joined to suffixes such as ALARUM below.
	 */
	private static final String P = "net.ixletro.android.tasker.";
	private Application app;

	@Before
	public void setUp()
	{
		// Before every test, external storage is reported mounted and the app is initialised as at
		// start-up.
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceInitializer.init(app, "test");
	}

	/**
	 * "code" picks the action, and "arg0" is added only when given, so act(173, null) carries no
	 * argument at all.
	 */
	private static Bundle act(int code, String arg0)
	{
		Bundle b = new Bundle();
		b.putInt("code", code);
		if (arg0 != null)
			b.putString("arg0", arg0);
		return b;
	}

	/**
	 * Keys are "id", "name" and "pri", then the actions as "act0", "act1" and so on, in the order
	 * passed; task(1, "A", 1, act(810, "1"), act(47, null)) gives act0 code 810 and act1 code 47.
	 */
	private static Task task(int id, String name, int pri, Bundle... acts)
	{
		Bundle b = new Bundle();
		b.putInt("id", id);
		b.putString("name", name);
		b.putInt("pri", pri);
		for (int i = 0; i < acts.length; i++)
			b.putBundle("act" + i, acts[i]);
		return new Task(new ArgsBundle(b));
	}

	private static void save(File dir, String name, Bundle b) throws Exception
	{
		dir.mkdirs();
		// Files hold the ArgsBundle's serialized text, the form taskTextRoundTrip shows reads back
		// unchanged.
		Files.writeString(new File(dir, name).toPath(), new ArgsBundle(b).serialize());
	}

	// task id and priority are both n; one brightness action
	private static void saveTask(int n, String name) throws Exception
	{
		// Part 0 of the task is written as "<name>.tsk.xml", so saveTask(4, "Beep") later runs
		// action 810 at priority 4.
		save(Task.getDirectory(), name + ".tsk.xml", task(n, name, n, act(810, "100")).getTaskPart(0).toBundle());
	}

	// profile n runs task n
	private static Profile saveProfile(int n, String event, boolean enabled) throws Exception
	{
		// The profile's "tid" is n, so it runs the task saved just below with id n.
		Bundle b = new Bundle();
		b.putInt("id", n);
		b.putString("event", event);
		b.putInt("tid", n);
		b.putBoolean("enabled", enabled);
		save(Profile.getDirectory(), n + ".prf.xml", b);
		// That task is named "T" plus n, so profile 6 runs T6 at priority 6.
		saveTask(n, "T" + n);
		return new Profile(new ArgsBundle(b));
	}

	private Intent nextProxy(int code, int pri)
	{
		// Takes the oldest launch not yet taken, so each call consumes one run; a missing "pri"
		// reads as -1 and fails the check.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("proxy not started", i);
		assertEquals(ProxyTransparent.class.getName(), i.getComponent().getClassName());
		assertEquals(code, i.getBundleExtra("aci").getInt("code"));
		assertEquals(pri, i.getIntExtra("pri", -1));
		return i;
	}

	private void assertNoProxy()
	{
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void actionTaskRunsNamedTask() throws Exception
	{
		saveTask(4, "Beep");
		saveTask(8, "apple");
		// "apple" comes before "Beep" although "B" sorts before "a" by character code, so Alpha
		// order ignores case.
		ArrayList<Task> all = TaskRegistryProvider.getRegistry(app).getTasks(-2, TaskSortOrder.Alpha);
		assertEquals("apple", all.get(0).getName());
		assertEquals(2, all.size());
		// ACTION_TASK without "task_name" runs nothing; with "Beep" it runs task 4 at its priority
		// 4.
		new ReceiverStaticRunTasks().onReceive(app, new Intent(P + "ACTION_TASK"));
		assertNoProxy();
		new ReceiverStaticRunTasks().onReceive(app, new Intent(P + "ACTION_TASK").putExtra("task_name", "Beep"));
		nextProxy(810, 4);
	}

	private Intent nextService()
	{
		// Drains the started-service queue but returns its first entry, so a start left over from
		// one step can't be mistaken for the next step's.
		Intent i = shadowOf(app).getNextStartedService();
		while (shadowOf(app).getNextStartedService() != null)
			;
		return i;
	}

	// leaves Settings with back: the save asks for the monitor's start, which is then started
	private ServiceController<MonitorService> saveAndStartMonitor(Settings s)
	{
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent started = nextService();
		assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
		// The intent the save started is handed to a built MonitorService, which then gets
		// onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(MonitorService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void monitorNotificationButtonsLaunchAndStop() throws Exception
	{
		// Profile 6 fires on the event ALARUM brings, as internalEventsRunTheirProfiles pairs
		// them; task 7 is "Call Mum".
		saveProfile(6, "9998", true);
		saveTask(7, "Call Mum");
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		// Setting up Settings starts a service too; it is drained so saveAndStartMonitor finds
		// only the save's own start.
		nextService();
		((EditText) s.findViewById(R.id.custom_not_task_one_edit)).setText("T6");
		((EditText) s.findViewById(R.id.custom_not_task_three_edit)).setText("Call Mum");
		// Item 1 of the icon dialog and entry 2 of the pull-down spinner lead to the transparent
		// icon and minimum priority checked below.
		s.findViewById(R.id.not_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		s.customPulldownSpinner.setSelection(2);
		Notification n = shadowOf(saveAndStartMonitor(s).get()).getLastForegroundNotification();
		assertEquals(R.drawable.icon_transparent, n.getSmallIcon().getResId());
		assertEquals(Notification.PRIORITY_MIN, n.priority);
		// Slots one and three hold task names and slot two is empty, so the buttons are those two
		// names in slot order, followed by Stop.
		assertEquals("T6 Call Mum Stop", n.actions[0].title + " " + n.actions[1].title + " " + n.actions[2].title);
		// Sending the button's PendingIntent and idling the main looper delivers it, which runs T6
		// at priority 6.
		n.actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		nextProxy(810, 6);
		ExecuteService.proxyFinished(null);
		// An MNUM intent that names a task never saved starts nothing.
		new ReceiverStaticInternal().onReceive(app, new Intent(P + "MNUM", Uri.parse("x://Nope")).putExtra("type", 2));
		assertNoProxy();

		// notification actions unticked: the stop button alone
		s = Robolectric.buildActivity(Settings.class).setup().get();
		nextService();
		s.findViewById(R.id.monitor_not_actions_checkbox).performClick();
		ServiceController<MonitorService> monitor = saveAndStartMonitor(s);
		n = shadowOf(monitor.get()).getLastForegroundNotification();
		assertEquals(1, n.actions.length);
		// Stop disables the monitor and stops its service; once destroyed, the service leaves no
		// notification posted.
		n.actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MonitorService.isEnabled(app));
		assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		monitor.destroy();
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		// With the monitor off, ALARUM no longer runs profile 6.
		new ReceiverStaticInternal().onReceive(app, new Intent(P + "ALARUM"));
		assertNoProxy();
		// Initialising again with the monitor disabled starts no service but asks for it to be
		// stopped.
		ServiceInitializer.init(app, "test");
		assertNull(nextService());
		assertNotNull(shadowOf(app).getNextStoppedService());

		// "Run in foreground" unticked: the service stops, and events still run
		MonitorService.setEnabled(app, true);
		s = Robolectric.buildActivity(Settings.class).setup().get();
		nextService();
		s.findViewById(R.id.monitor_fore_checkbox).performClick();
		// Back is sent directly here, because with the foreground box unticked the save starts no
		// service for saveAndStartMonitor to take.
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(nextService());
		assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// ALARUM runs profile 6 again even though the monitor service is stopped.
		new ReceiverStaticInternal().onReceive(app, new Intent(P + "ALARUM"));
		nextProxy(810, 6);
	}

	@Test
	public void widgetTaskRunsUnlessDisabled() throws Exception
	{
		// Profile 2 fires on boot; the widget intent carries a whole serialized task, action 173
		// at priority 3, under "mcro".
		saveProfile(2, Intent.ACTION_BOOT_COMPLETED, true);
		ReceiverStaticInternal.setDisabled(true);
		Intent widget = new Intent(P + "WIDICKYUM").putExtra("mcro", task(1, "W", 3, act(173, null)).getTaskPart(0).serialize());
		new ReceiverStaticInternal().onReceive(app, widget);
		// While ReceiverStaticInternal is disabled, the widget tap starts nothing.
		assertNoProxy();

		// boot starts the app: its profiles run and the static receivers act again
		new ReceiverStaticAlwaysOn().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		nextProxy(810, 2);
		// The boot profile's run is ended so that the widget task can start next.
		ExecuteService.proxyFinished(null);
		new ReceiverStaticInternal().onReceive(app, widget);
		nextProxy(173, 3);

		// a widget tap is the first the process runs: IntentHandler starts the app itself
		ExecuteService.proxyFinished(null);
		ReceiverStaticInternal.setDisabled(false);
		Robolectric.buildActivity(IntentHandler.class, widget).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Through IntentHandler, the widget task's launch carries priority 7, not the 3 stored in
		// its bundle.
		nextProxy(173, 7);
	}

	@Test
	public void internalEventsRunTheirProfiles() throws Exception
	{
		// actions[i] and events[i] are pairs: profile 10 + i fires on events[i] and must run when
		// actions[i] arrives; the last two events are the action names themselves.
		String[] actions = { P + "ALARUM", P + "CALARUM", P + "COOLORUM", P + "ANOFFCHECKORUM", "android.intent.action.TIME_SET",
			"android.intent.action.TIMEZONE_CHANGED", "android.intent.action.DATE_CHANGED", P + "CCARMYUM",
			"com.twofortyfouram.locale.intent.action.REQUEST_QUERY", P + "QSORUM", P + "SMSEY" };
		String[] events = { "9998", "9988", "9984", "9999", "9992", "9990", "9991", "9985", "9982", P + "QSORUM", P + "SMSEY" };
		for (int i = 0; i < events.length; i++)
			saveProfile(10 + i, events[i], true);
		for (int i = 0; i < actions.length; i++)
		{
			// Every action must launch exactly its own profile's task at priority 10 + i, and that
			// run is finished before the next action.
			new ReceiverStaticInternal().onReceive(app, new Intent(actions[i]));
			nextProxy(810, 10 + i);
			ExecuteService.proxyFinished(null);
		}
		// After all eleven actions nothing is left pending, so no action started a second profile.
		assertNoProxy();
	}

	@Test
	public void alwaysOnEvents() throws Exception
	{
		saveProfile(3, "9995", true);
		saveProfile(4, "9981:92", true);
		// Replacing this app's own package runs profile 3 and holds a wake lock; AWAKEY then
		// releases it.
		new ReceiverStaticAlwaysOn().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		nextProxy(810, 3);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		new ReceiverStaticAlwaysOn().onReceive(app, new Intent(P + "AWAKEY"));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// the plugin and WILLYUM ends let the waiting task finish, else the next one would wait behind it
		new ReceiverStaticAlwaysOn().onReceive(app, new Intent(P + "ACTION_PLUGIN_FINISHED"));

		// The recognizer results reach profile 4's task as the local variable %value, with the
		// list joined by commas.
		new ReceiverStaticAlwaysOn().onReceive(app, new Intent(P + "RECCY")
			.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("a", "b"))));
		assertEquals("a,b", nextProxy(810, 4).getBundleExtra("lvars").getString("%value"));
		new ReceiverStaticAlwaysOn().onReceive(app, new Intent(P + "WILLYUM"));
		// RECCY without results still runs profile 4, but %value is not set.
		new ReceiverStaticAlwaysOn().onReceive(app, new Intent(P + "RECCY"));
		assertNull(nextProxy(810, 4).getBundleExtra("lvars").getString("%value"));
	}

	@Test
	public void onlyVariableNamesReachScripts() throws Exception
	{
		// Profile 20 fires on QSORUM, and its task holds one action 129 whose text is exit().
		saveProfile(20, P + "QSORUM", true);
		save(Task.getDirectory(), "T20.tsk.xml", task(20, "T20", 2, act(129, "exit();")).getTaskPart(0).toBundle());
		// "title" is a plain script variable name, while the key of Intent.EXTRA_TEXT contains
		// dots.
		new ReceiverStaticInternal().onReceive(app, new Intent(P + "QSORUM").putExtra(Intent.EXTRA_TEXT, "hi").putExtra("title", "T"));
		ProxyTransparent p = Robolectric.buildActivity(ProxyTransparent.class, nextProxy(129, 2)).setup().get();
		String page = shadowOf(p.scriptRunner.webView).getLastLoadDataWithBaseURL().data;
		// The page loaded into the script runner's web view declares title but no variable named
		// from the dotted key.
		assertTrue(page.contains("var title = \"T\";"));
		assertFalse(page.contains("var android"));
	}

	private static int appsListed()
	{
		AppSelect a = Robolectric.buildActivity(AppSelect.class).setup().get();
		// The app list is the first child of the content view, so its count is the number of apps
		// listed.
		return ((ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getCount();
	}

	@Test
	public void addedAppIsListed()
	{
		int before = appsListed();
		ComponentName added = new ComponentName("com.example.added", "com.example.added.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// A launcher activity of a new package is registered, then PACKAGE_ADDED is delivered by
		// idling the main looper; a fresh AppSelect must list one more app.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(added);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(added, launcher);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, appsListed());
	}

	private boolean alarmDoneSent()
	{
		boolean done = false;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			done |= "com.android.deskclock.ALARM_DONE".equals(i.getAction());
		return done;
	}

	@Test
	public void intentProfilesHeardOnceAppStarted() throws Exception
	{
		saveProfile(5, "user.EVENT", true);
		saveProfile(7, Intent.ACTION_AIRPLANE_MODE_CHANGED, true);
		// If reinit registered the intent receivers a second time, each broadcast would launch two
		// runs and the final check would fail.
		ServiceInitializer.init(app, "test");
		ServiceInitializer.reinit(app);
		app.sendBroadcast(new Intent("user.EVENT"));
		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		nextProxy(810, 5);
		ExecuteService.proxyFinished(null);
		nextProxy(810, 7);
		ExecuteService.proxyFinished(null);
		assertNoProxy(); // each receiver registered once
	}

	// true when the receiver aborts the ordered broadcast
	private boolean aborts(BroadcastReceiver r, Intent i)
	{
		// The shadow's onReceive reports through the AtomicBoolean whether abortBroadcast was
		// called.
		AtomicBoolean aborted = new AtomicBoolean();
		shadowOf(r).onReceive(app, i, aborted);
		return aborted.get();
	}

	@Test
	public void abortOnlyWhenEnabledAndLastUnmet() throws Exception
	{
		// Two profiles without an event, one enabled and one not; the clock package is installed
		// before the alarm checks.
		Profile on = saveProfile(5, null, true), off = saveProfile(6, null, false);
		PackageInfo clock = new PackageInfo();
		clock.packageName = "com.android.deskclock";
		shadowOf(app.getPackageManager()).installPackage(clock);
		Intent alarm = new Intent("com.android.deskclock.ALARM_ALERT");
		// With the same enabled profile, a ProfileStore second argument of 2 lets the alarm
		// through, while 1 aborts it and also sends ALARM_DONE.
		assertFalse(aborts(new ReceiverDynamic(true, new ProfileStore(on, 2)), alarm));
		assertTrue(aborts(new ReceiverDynamic(true, new ProfileStore(on, 1)), alarm));
		assertTrue(alarmDoneSent());
		// The user receiver aborts for the enabled profile but not for the disabled one.
		assertFalse(aborts(new ReceiverDynamicUser(true, new ProfileStore(off, 1)), new Intent("user.EVENT")));
		assertTrue(aborts(new ReceiverDynamicUser(true, new ProfileStore(on, 1)), new Intent("user.EVENT")));
	}

	@Test
	public void taskTextRoundTrip()
	{
		Bundle icon = new Bundle();
		icon.putString("uri", "content://x/a?b=<c>&d=\"e\"");
		// The name and the icon URI hold non-ASCII letters, '&', '<', '>' and quotes, which the
		// text form must keep intact.
		Task t = task(9, "Ünïcode & <tags>", 7, act(810, "%lvl"), act(173, null));
		Bundle b = t.getTaskPart(0).toBundle();
		b.putBundle("icon", icon);
		b.getBundle("act1").putBoolean("arg1", true);

		// Serialize, then parse: the result must compare equal as a string, and Task must read
		// back priority 7 and id 9.
		Bundle back = new ArgsBundle(new ArgsBundle(b).serialize()).toBundle();
		assertEquals(b.toString(), back.toString());
		Task r = new Task(new ArgsBundle(back));
		assertEquals("Ünïcode & <tags>", r.getName());
		assertEquals(7, r.getPriority());
		assertEquals(9, r.getId());

		Bundle vars = new Bundle();
		vars.putString("%lvl", "42");
		// %lvl is replaced from the variables, giving 42; with no variables the int argument
		// yields Integer.MAX_VALUE.
		assertEquals(42, new ActionParams(r.getAction(0)).getIntArg(0).getValue(app, vars));
		assertEquals(Integer.MAX_VALUE, new ActionParams(r.getAction(0)).getIntArg(0).getValue(app, null));
		assertTrue(new ActionParams(r.getAction(1)).getBoolArg(1).getValue());
		// Index 2 of a two-action task gives null, and a blank string parses to an empty bundle.
		assertNull(r.getAction(2));
		assertTrue(new ArgsBundle(" ").toBundle().isEmpty());
	}

	@Test
	public void proxyStatusDecidesHowTaskGoesOn()
	{
		// A (priority 1: 810, 47, 129) is launched before B (priority 2: 999, 173), and only A's
		// first action starts.
		ExecuteService.launchTask(app, task(1, "A", 1, act(810, "1"), act(47, null), act(129, null)), null, "test", false);
		ExecuteService.launchTask(app, task(2, "B", 2, act(999, null), act(173, null)), null, "test", false);
		nextProxy(810, 1);
		assertNoProxy(); // B waits its turn
		// NeedRestart runs the same 810 action again, plain proxyFinished moves on to 47, and
		// Error on 47 ends A, so 129 never runs.
		ExecuteService.proxyFinishedWithStatus(ExitStatus.NeedRestart, null);
		nextProxy(810, 1);
		ExecuteService.proxyFinished(null);
		nextProxy(47, 1);
		ExecuteService.proxyFinishedWithStatus(ExitStatus.Error, null);
		nextProxy(173, 2); // A ended; B's unknown code 999 is passed over
	}
}
