/*
 * Robolectric tests for the Settings screen. Each test seeds the shared preference store, starts
 * Settings, drives its views, keys, menu items, dialogs and sensor or broadcast events, and then
 * checks both the widgets and what was written back to preferences. Task and Profile files and
 * user guide archives are written to disk by the test itself, so the screen has real files to list
 * or unpack. The last test also covers the static preference readers and how SceneEdit and
 * Settings apply the display preferences.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Each test runs in its own Robolectric sandbox, so preferences and files written by one test do
 * not carry over to another.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private Context ctx;
	private SharedPreferences prefs;

	@Before
	public void setUp()
	{
		// External storage is reported as mounted so that code checking its state goes on to use
		// the directories the tests write into.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ctx = RuntimeEnvironment.getApplication();
		// This is the store the tests seed before start() and read after saving, so Settings is
		// expected to read and write the same store.
		prefs = AppUtilities.getPrefs(ctx);
	}

	private static Settings start()
	{
		// setup() drives the activity through create, start and resume, so every tab is built
		// before any view lookup.
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void set(Activity a, int id, String s)
	{
		((EditText) a.findViewById(id)).setText(s);
	}

	private static boolean back(Activity a)
	{
		// Returns what onKeyDown returns. The tests expect true when Settings handles the key,
		// both when it blocks leaving and when it saves and finishes.
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Writes a bundle in the serialized ArgsBundle form, as UTF-8, so the list code under test can
	 * read the file back.
	 */
	private static void writeFile(File dir, String name, Bundle b) throws Exception
	{
		// The directory may not exist yet in a fresh sandbox.
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(new ArgsBundle(b).serialize().getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Builds the minimal id and name pair that the task and profile lists show and store.
	 */
	private static Bundle item(int id, String name)
	{
		Bundle b = new Bundle();
		b.putInt("id", id);
		b.putString("name", name);
		return b;
	}

	@Test
	public void opensFourTabsWithEveryPageLoaded()
	{
		// These values are seeded before start so the screen loads them. Every other value checked
		// below is the screen's own default.
		prefs.edit().putLong("wfpiod", 200).putBoolean("tpEn", false).commit();
		// The selected tab is kept in a separate UI state store. Seeding 2 here is what makes
		// index 2 selected below.
		ctx.getSharedPreferences(PrefNames.UI_STATE, 0).edit().putInt("slTab", 2).commit();
		Settings s = start();

		assertEquals(4, s.getActionBar().getTabCount());
		assertEquals("Misc", s.getActionBar().getTabAt(3).getText());
		assertEquals(2, s.getActionBar().getSelectedNavigationIndex());
		assertEquals("200", text(s, R.id.wifi_check_time_edit));
		assertEquals("1500", text(s, R.id.launch_check_time_edit));
		assertEquals("1001", text(s, R.id.iterations_edit));
		assertEquals("17", text(s, R.id.profile_textsize_value));
		assertEquals(4, ((Spinner) s.findViewById(R.id.update_check_spinner)).getSelectedItemPosition());
		assertFalse(((CheckBox) s.findViewById(R.id.tips_checkbox)).isChecked());
		assertTrue(((CheckBox) s.findViewById(R.id.haptic_checkbox)).isChecked());
		assertEquals("Language", text(s, R.id.settings_lang_label));
		assertEquals("Calibrate", text(s, R.id.button_gesture_calibrate));
	}

	@Test
	public void badWifiCheckTimeKeepsScreenAndStoredValue()
	{
		prefs.edit().putLong("wfpiod", 200).commit();
		Settings s = start();
		set(s, R.id.wifi_check_time_edit, "20");

		// 20 is below the minimum of 25. The key is consumed, the screen stays open and the stored
		// 200 is not overwritten.
		assertTrue(back(s));
		assertFalse(s.isFinishing());
		assertEquals("Wi-Fi scan seconds must be at least 25", ShadowToast.getTextOfLatestToast());
		assertEquals(200, prefs.getLong("wfpiod", 0));

		set(s, R.id.iterations_edit, "");
		back(s);
		assertEquals("Key iterations: enter a value", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void validEditsAreSavedOnBack()
	{
		Settings s = start();
		set(s, R.id.wifi_check_time_edit, "60");
		// Toggles the checkbox from its default off state. Settings.isAllowExt reads it back as
		// true after the save.
		s.findViewById(R.id.allow_ext_checkbox).performClick();

		back(s);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals(60, prefs.getLong("wfpiod", 0));
		// Keys the test never edited are still written on save, each with its default value.
		assertEquals(3.5f, prefs.getFloat("accMR", 0), 0);
		assertEquals("PBEWithMD5And128BitAES-CBC-OpenSSL", prefs.getString("kcph", null));
		assertEquals("en", prefs.getString("lang", null));
		assertEquals(17, prefs.getInt("pTs", 0));
		assertTrue(Settings.isAllowExt(ctx));
	}

	@Test
	public void newLockCodeAsksFirst()
	{
		Settings s = start();
		set(s, R.id.lock_code_edit, "1234");

		// A changed lock code raises a confirmation dialog instead of saving straight away.
		back(s);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Lock code", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work posted by the button click before the finishing
		// state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(s.isFinishing());

		// The second back asks again. This time the positive answer saves the new code and
		// finishes with RESULT_OK.
		back(s);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals("1234", prefs.getString("lcD", null));
	}

	@Test
	public void menuResetsAndReverts()
	{
		prefs.edit().putLong("wfpiod", 200).commit();
		Settings s = start();

		// Items 0 and 1 each open a help page, passed as the url extra.
		s.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals("gestures.html", shadowOf(s).getNextStartedActivity().getStringExtra("url"));
		s.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals("index.html", shadowOf(s).getNextStartedActivity().getStringExtra("url"));

		// Reset shows the default of 120 and removes the stored key at once.
		s.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals("120", text(s, R.id.wifi_check_time_edit));
		assertFalse(prefs.contains("wfpiod"));

		// Revert puts back the 200 that was stored before the reset and closes the screen.
		s.onOptionsItemSelected(new RoboMenuItem(3));
		assertEquals(200, prefs.getLong("wfpiod", 0));
		assertTrue(s.isFinishing());
	}

	@Test
	public void helpButtonShowsItsHelp()
	{
		Settings s = start();
		s.findViewById(R.id.button_wifi_check_time_help).performClick();

		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Wi-Fi scan seconds", d.getTitle().toString());
		assertEquals(ctx.getString(R.string.s1773), d.getMessage().toString());
	}

	@Test
	public void beginnerModeHidesAdvancedRowsUnlessProfilesExist() throws Exception
	{
		Settings s = start();
		View box = s.findViewById(R.id.beginner_mode_checkbox);
		// Checking beginner mode hides the advanced rows. Unchecking it shows them again.
		box.performClick();
		for (int id : new int[] { R.id.lock_code_layout, R.id.wifi_check_time_layout, R.id.extra_loggin_layout })
			assertEquals(View.GONE, s.findViewById(id).getVisibility());
		box.performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.wifi_check_time_layout).getVisibility());

		// With the preference already stored, rows are hidden as soon as a new screen starts.
		prefs.edit().putBoolean("beginnerMode", true).commit();
		assertEquals(View.GONE, start().findViewById(R.id.lock_code_layout).getVisibility());

		// With these two profiles on disk, clicking the box on the first screen is refused. It
		// stays unchecked, a toast is shown and the rows remain visible.
		writeFile(Profile.getDirectory(), "a.prf.xml", item(1, "a"));
		writeFile(Profile.getDirectory(), "b.prf.xml", item(2, "b"));
		box.performClick();
		assertFalse(((CheckBox) box).isChecked());
		assertEquals(ctx.getString(R.string.s1320), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, s.findViewById(R.id.wifi_check_time_layout).getVisibility());
	}

	@Test
	public void calibrateSetsRadiusFromPeak() throws Exception
	{
		Settings s = start();
		SensorManager sm = (SensorManager) s.getSystemService(Context.SENSOR_SERVICE);
		// Settings gets an accelerometer to register with when Calibrate is clicked.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		s.findViewById(R.id.button_gesture_calibrate).performClick();

		// The largest absolute component here is 20, from -20, and that is the value expected in
		// accMax.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 2, -20, 3 }).build());
		// the 4 s of the calibration go by
		java.lang.reflect.Field start = Settings.class.getDeclaredField("gestureStartTime");
		start.setAccessible(true);
		// Moving the start time 5000 ms back puts the next event beyond the 4 s window, so that
		// event ends the calibration.
		start.setLong(s, start.getLong(s) - 5000);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 1, 1, 1 }).build());

		// The test expects the calibration to end with a radius of 5.0 derived from the 20 peak,
		// and with the sensor listener removed.
		assertEquals("5.0", text(s, R.id.gesture_match_radius_edit));
		assertEquals(20f, prefs.getFloat("accMax", 0), 0);
		assertFalse(shadowOf(sm).hasListener(s));
	}

	@Test
	public void downloadButtonFetchesAndUnpacksGuide() throws Exception
	{
		// A file named after the language inside its guide directory counts as already downloaded,
		// so the button is hidden. It is deleted before the next start.
		File ver = new File(HTMLView.getUserGuideDir("en"), "English");
		ver.getParentFile().mkdirs();
		ver.createNewFile();
		assertEquals(View.GONE, start().findViewById(R.id.button_lang_download).getVisibility());
		ver.delete();

		Settings s = start();
		View button = s.findViewById(R.id.button_lang_download);
		assertEquals(View.VISIBLE, button.getVisibility());

		// Clicking shows a progress dialog. The zip is then placed in the guide directory as
		// en.English.zip, where the completion broadcast expects it.
		button.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		File dir = HTMLView.getUserGuideDir("en");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "en.English.zip")));
		zip.putNextEntry(new ZipEntry("English"));
		zip.putNextEntry(new ZipEntry("index.html"));
		zip.write("<html/>".getBytes());
		zip.close();

		// The completion broadcast unpacks the zip, dismisses the dialog and hides the button,
		// because the unpacked English file now marks the guide as present.
		s.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(dir, "index.html").exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, button.getVisibility());

		// "de" is unpacked even when "fr" is picked after its dialog was cancelled
		s.langSpinner.setSelection(1);
		button.performClick();
		ShadowDialog.getLatestDialog().cancel();
		// The spinner moves on after the cancel, yet the zip for the earlier pick is still
		// unpacked.
		s.langSpinner.setSelection(2);
		dir = HTMLView.getUserGuideDir("de");
		zip = new ZipOutputStream(new FileOutputStream(new File(dir, "de.Deutsch.zip")));
		zip.putNextEntry(new ZipEntry("index.html"));
		zip.close();
		s.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(dir, "index.html").exists());
	}

	@Test
	public void chosenTaskAndIconAreKept() throws Exception
	{
		// Files are written Beta first, but the list is expected to show Alpha at position 0. lTsk
		// 7 preselects Alpha by its id.
		writeFile(Task.getDirectory(), "b.tsk.xml", item(5, "Beta"));
		writeFile(Task.getDirectory(), "a.tsk.xml", item(7, "Alpha"));
		prefs.edit().putInt("lTsk", 7).commit();
		Settings s = start();

		s.findViewById(R.id.custom_not_task_two_choose).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alpha", d.getListView().getAdapter().getItem(0));
		assertEquals(0, d.getListView().getCheckedItemPosition());
		// Picking Beta updates the field and stores its id 5 right away, before any back press.
		shadowOf(d).clickOnItem(1);
		assertEquals("Beta", text(s, R.id.custom_not_task_two_edit));
		assertEquals(5, prefs.getInt("lTsk", 0));

		s.findViewById(R.id.not_icon).performClick();
		// Item 1 in the icon list is icon_transparent. The view shows it as a bitmap from that
		// resource, and its name is stored on save.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(R.drawable.icon_transparent, shadowOf(((ImageView) s.findViewById(R.id.not_icon)).getDrawable()).getCreatedFromResId());
		assertTrue(((ImageView) s.findViewById(R.id.not_icon)).getDrawable() instanceof BitmapDrawable);

		back(s);
		assertEquals("Beta", Settings.getCustomNotTask(ctx, 1));
		assertEquals("icon_transparent", prefs.getString("cust_notification", null));
	}

	@Test
	public void staticReadersUseScreenKeysAndDefaults()
	{
		// Each reader's default as seen on an empty preference store.
		assertFalse(Settings.isAllowExt(ctx));
		assertFalse(Settings.isNewCellApi(ctx));
		assertTrue(Settings.isAnimationsEnabled(ctx));
		assertTrue(Settings.isSaveMemory(ctx));
		assertTrue(Settings.isClockAlarmWhenOff(ctx));
		assertFalse(Settings.isClockAlarmAlways(ctx));

		prefs.edit().putString("custntaskone", "T").putString("custntaskthree", "T").putInt("clock_alarm", 0).commit();
		// Slots that held T now hold U. Slot 2 becomes U, while slot 1, which saved the
		// custom_not_task_two field in the test above, was never set and stays null.
		Settings.setCustomNotTask(ctx, "T", "U");
		assertEquals("U", Settings.getCustomNotTask(ctx, 2));
		assertNull(Settings.getCustomNotTask(ctx, 1));
		// A clock_alarm value of 0 makes isClockAlarmAlways true.
		assertTrue(Settings.isClockAlarmAlways(ctx));

		// The stored value is flipped from its given default of true, so animations turn off.
		Settings.toggleBoolPref(ctx, "anm", true);
		assertFalse(Settings.isAnimationsEnabled(ctx));

		SharedPreferences def = ctx.getSharedPreferences("def", 0);
		prefs.edit().putInt("ipn", 0).commit();
		// Migration runs twice, and the test expects ipn to be 3 afterwards.
		Settings.migratePrefs(prefs, def);
		Settings.migratePrefs(prefs, def);
		assertEquals(3, prefs.getInt("ipn", 0));

		// SceneEdit applies both display preferences, portrait orientation and fullscreen, while
		// Settings is expected to stay out of fullscreen even with hideStatusBar set.
		prefs.edit().putInt("uiori", 1).putInt("hideStatusBar", 1).commit();
		Activity scene = Robolectric.buildActivity(SceneEdit.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, scene.getRequestedOrientation());
		assertTrue((scene.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Settings s = start();
		assertEquals(0, s.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
