/*
 * Lets the user view and edit the app's stored preferences on four swipeable settings pages, and
 * gives other code static read access to single preferences. onCreate builds the tabbed pager,
 * saves a Bundle copy of every preference for a later "restore" menu item, and records whether a
 * lock code already exists. Per-page setup methods and load* methods fill the view fields from
 * prefs. saveSettings reads those same fields back, validates them, writes them in one commit and
 * reinitialises the service. It runs on Back and on Home. Clicks, spinner choices and seek bar
 * moves set bits in the static changeFlags, which other code reads through getChangeFlags.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * The activity is its own listener: clicks come from checkboxes, buttons and help buttons, item
 * selections from spinners, progress from seek bars, and accelerometer events during gesture
 * calibration.
 */
public class Settings extends MyActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, SensorEventListener
{
	/**
	 * Container ids of the tabs; the length of this array decides how many ActionBar tabs onCreate
	 * creates.
	 */
	private static final int[] tabLayoutIds = new int [] {
		R.id.tab_one_layout,
		R.id.tab_two_layout,
		R.id.tab_three_layout,
		R.id.tab_four_layout,		
	};

	/**
	 * Title string ids for the tabs, in the same order as tabLayoutIds, so both arrays must have
	 * the same length.
	 */
	private static final int[] tabTitleIds =
	new int [] { 65, 1509, 1216, 1614 };
	/**
	 * Page layouts in tab order. onCreate sets the pager's offscreen limit to length - 1 (3 for 4
	 * pages), so every page stays inflated and view fields found once keep pointing at live views.
	 */
	static final int[] tabLayouts =
	new int[] {
		R.layout.settings_ui,
		R.layout.settings_monitor,
		R.layout.settings_action,
		R.layout.settings_misc
	};

	/**
	 * Bitmask of what changed in this settings session: 1 text size, 2 monitor, 4 logging, 8, 0x10
	 * language, 0x20 orientation, 0x40 change tracking, 0x80 theme, 0x100 beginner mode, 0x200
	 * drag mode. It is static, so onCreate resets it to 0. The reset menu item sets it to 1023
	 * (0x3FF), which turns on all ten bits.
	 */
	static int changeFlags = 0;

	/**
	 * Index-aligned with checkboxDefaults and checkboxPrefKeys. onClick and saveSettings refer to
	 * some entries by position (0, 2, 3, 4, 8, 9, 14, 17, 21), so inserting or reordering entries
	 * changes which box those checks act on.
	 */
	private static final int[] checkboxIds = new int[] {
		R.id.extra_logging_checkbox,
		R.id.docs_online_checkbox,
		R.id.debugsd_checkbox,
		R.id.logging_enable_checkbox,
		R.id.monitor_fore_checkbox,
		R.id.workaround_checkbox,
		R.id.wakeup_checkbox,
		R.id.toast_enable_checkbox,
		R.id.tips_checkbox,
		R.id.lock_all_checkbox,
		R.id.haptic_checkbox,
		R.id.allow_ext_checkbox,
		R.id.ask_profile_checkbox,
		R.id.animations_checkbox,
		R.id.show_enable_checkbox,
		R.id.confirm_context_and_task_deletes_checkbox,
		R.id.confirm_profile_deletes_checkbox,
		R.id.beginner_mode_checkbox,
		R.id.factory_external_cache_checkbox,
		R.id.save_memory_checkbox,
		R.id.new_cell_api_checkbox,
		R.id.monitor_not_actions_checkbox,
		R.id.android_backup_checkbox,
		R.id.sm_checkbox,
	};
	/**
	 * Default checked state per checkbox, used by loadCheckboxes when the key is absent; must have
	 * one entry per checkboxIds entry.
	 */
	private static final boolean[] checkboxDefaults = new boolean [] {
		false,
		false,
		false,
		false,		
		true,
		false,
		false,
		true,
		true,
		false,
		true,
		false,
		false,
		true,
		true,
		true,
		true,
		false,
		false,
		true,
		false,
		true,
		false,
		false,
	};
	/**
	 * Preference key per checkbox; saveSettings writes every entry from its box's checked state.
	 * Index 9 is also written separately together with the lock code.
	 */
	private static final String[] checkboxPrefKeys = new String [] {
		"leEnle",
		"avo",
		"dsd",
		"lEnable",
		"mFn",
		"workForLoc",
		"wakeForLoc",
		"tEnable",
		"tpEn",
		"lae",
		"sHapt",
		"aExt",
		"apn",
		"anm",
		"pen",
		"lPEna",
		"lPdta", 
		"beginnerMode",
		"fExtCache",
		"saveMemory",
		"newCellApi",
		"notactions",
		"androidBackups",
		"sigmotion",
	};
	/**
	 * Divider views that applyDividerColor paints with the theme's divider colour; ids not found
	 * on the current page are skipped.
	 */
	private static final int[] dividerIds = new int[] {
		R.id.settings_divider_lock,
		R.id.settings_divider_localization,
		R.id.settings_divider_ui_profile_list_view,
		R.id.settings_divider_ui_general,
		R.id.settings_divider_monitor_general,
		R.id.settings_divider_screen_off,
		R.id.settings_divider_screen_off_or_on,
		R.id.settings_divider_screen_on,
		R.id.settings_divider_gestures,
		R.id.settings_divider_debug,
		R.id.settings_divider_factory,
	};

	/**
	 * Views shown only when UpdateHelper reports the factory feature enabled (see findViewsPage3).
	 */
	private static final int[] factoryDividerIds = new int[] {
			R.id.settings_divider_factory,
			R.id.factory_external_cache_layout,
	};

	/**
	 * Rows hidden while beginner mode is ticked. findAdvancedLayouts stores each found view at the
	 * same index as its id here.
	 */
	static final int [] advancedLayoutIds = new int[] {
		R.id.ask_profile_layout,
		R.id.confirm_context_and_task_deletes_layout,
		R.id.confirm_profile_deletes_layout,
		R.id.orientation_layout,
		R.id.hide_status_bar_layout,
		R.id.show_enable_layout,
		R.id.auto_collapse_layout,
		R.id.settings_divider_lock,
		R.id.lock_code_layout,
		R.id.lock_all_layout,
		R.id.settings_divider_screen_on,
		R.id.settings_divider_screen_off_or_on,
		R.id.launch_check_time_layout,
		R.id.custom_not_task_layout,
		R.id.wifi_check_time_layout,
		R.id.bt_check_time_layout,
		R.id.gps_check_time_layout,
		R.id.loc_check_time_layout,
		R.id.gps_check_timeout_layout,
		R.id.off_check_time_layout,
		R.id.off_check_timeout_layout,
		R.id.wifi_check_timeout_layout,
		R.id.bt_check_timeout_layout,
		R.id.gesture_match_sample_rate_initial_layout,
		R.id.gesture_match_radius_layout,
		R.id.gesture_match_reset_time_layout,
		R.id.orientation_state_sensitivity_layout,
		R.id.max_tasks_layout,
		R.id.change_track_layout,
		R.id.debugsd_layout,
		R.id.logging_enable_layout,
		R.id.extra_loggin_layout,
	};

	/**
	 * Label string ids for the status-bar spinner. The chosen position is saved as "hideStatusBar"
	 * and interpreted by applyHideStatusBar, so order matters.
	 */
	static final int [] hideStatusBarChoices = new int [] {
		2034,
		381,
		1707,
		476,
	};

	/**
	 * Label string ids for the drag mode spinner; its position is saved as "dragMode".
	 */
	static final int [] dragModeChoices = new int [] {
		561,
		1506,
		90,
		1921,
		277,
	};

	/**
	 * Label text ids, paired by index with labelIds in setLabels, so this array must be at least
	 * as long as labelIds. One entry is chosen once, at class load, by
	 * AppUtilities.usesAltStrings.
	 */
	private static final int [] labelStringIds = new int[] {
		312,
		717,

		1253,
		1868,
		1868,

		101,
		470,
		678,
		364,

		1666,
		R.string.app_factory_name,
		364,
		1893,
		1875,
		791,
		514,
		1577,
		1539,
		49,
		1186,
		718,
		1523,
		590,
		2005,
		
		1020,
		453,
		610,
		1197,
		925,
		324,
		289,
		1547,

		11,
		1586,
		544,
		1039,
		AppUtilities.usesAltStrings() ? 834 : 1298,

		1112,
		405,
		392,
		1886,
		1853,

		1329,
		1008,
		1553,
		910,
		1452,

		1719,
		812,
		1306,
		1245,
		1238,
		
		1422,
		930,
		1937,
		280,
		1911,

		663,
		1493,
		929,
		1148,
		1388,

		323,
		1680,		
		1608,
		318,
		5,

		899,
		2040,
		1429,
		967,
		724,
		
		504,
		533,
	};


	/**
	 * Label views whose text setLabels replaces; ids not present on the page passed in are
	 * skipped.
	 */
	private static final int[] labelIds = new int[] {
		R.id.settings_divider_lock,
		R.id.settings_divider_localization,
		R.id.settings_divider_ui_profile_list_view,
		R.id.settings_divider_ui_general,
		R.id.settings_divider_monitor_general,
		R.id.settings_divider_screen_off_or_on,
		R.id.settings_divider_screen_off,
		R.id.settings_divider_screen_on,
		R.id.settings_divider_gestures,
		R.id.settings_divider_debug,
		R.id.settings_divider_factory,

		R.id.settings_accel_when_off_label,		
		R.id.settings_prox_when_off_label,
		R.id.settings_light_when_off_label,
		R.id.settings_magnet_when_off_label,
		R.id.settings_pressure_when_off_label,
		R.id.settings_step_when_off_label,
		R.id.settings_temp_when_off_label,
		R.id.settings_humidity_when_off_label,
		R.id.settings_profile_textsize_label,
		R.id.settings_show_enable_label,
		R.id.settings_ask_profile_label,
		
		R.id.settings_confirm_context_and_task_deletes_label,
		R.id.settings_confirm_profile_deletes_label,
		R.id.settings_auto_collapse_label,
		R.id.settings_animations_label,
		R.id.settings_haptic_label,
		R.id.settings_tips_label,
		R.id.settings_orientation_label,
		R.id.settings_orientation_state_sensitivity_label,
		R.id.settings_lock_code_label,
		R.id.settings_lock_all_label,
		R.id.settings_lang_label,
		R.id.settings_monitor_fore_label,
		R.id.settings_monitor_trans_label,
		R.id.settings_custom_pulldown_label,
		R.id.settings_launch_check_time_label,
		R.id.settings_custom_not_task_label,
		R.id.settings_wifi_check_time_label,
		R.id.settings_bt_check_time_label,
		R.id.settings_gps_check_time_label,
		R.id.settings_loc_check_time_label,
		R.id.settings_gps_check_timeout_label,
		R.id.settings_off_check_time_label,
		R.id.settings_off_check_timeout_label,
		R.id.settings_wifi_check_timeout_label,
		R.id.settings_bt_check_timeout_label,
		R.id.settings_gesture_match_sample_rate_initial_label,
		R.id.settings_gesture_match_radius_label,
		R.id.settings_gesture_match_reset_time_label,
		R.id.settings_iterations_label,
		R.id.settings_algorithm_label,
		R.id.settings_focus_time_label,
		R.id.settings_workaround_label,
		R.id.settings_wakeup_label,
		R.id.settings_toast_enable_label,

		R.id.settings_max_tasks_label,
		R.id.settings_update_check_label,
		R.id.settings_allow_ext_label,
		R.id.settings_docs_online_label,
		R.id.settings_extra_logging_label,
		R.id.settings_debugsd_label,
		R.id.settings_change_track_label,
		R.id.settings_logging_enable_label,
		R.id.settings_hide_status_bar_label,

		R.id.settings_drag_mode_label,
		R.id.theme_label,
		R.id.settings_beginner_mode_label,
		R.id.settings_factory_external_cache_label,
		R.id.settings_save_memory_label,

		R.id.settings_new_cell_api_label,
		R.id.settings_android_backup_label,
		R.id.settings_sm_label,
		R.id.settings_clock_alarms_label,
	};

	/**
	 * Numeric fields checked at the start of saveSettings; editLabelStringIds gives, at the same
	 * index, the field name put into the error message.
	 */
	private static final int[] editIds = new int [] {
		R.id.iterations_edit,
		R.id.focus_time_edit,
		R.id.launch_check_time_edit,
		R.id.loc_check_time_edit,	

		R.id.gps_check_time_edit,
		R.id.gps_check_timeout_edit,
		R.id.wifi_check_time_edit,
		R.id.wifi_check_timeout_edit,		

		R.id.bt_check_time_edit,
		R.id.bt_check_timeout_edit,
		R.id.off_check_time_edit,
		R.id.off_check_timeout_edit,

		R.id.gesture_match_radius_edit,
		R.id.gesture_match_sample_rate_initial_edit,
		R.id.gesture_match_reset_time_edit,
	};

	/**
	 * Field names for error messages, index-aligned with editIds (15 entries each).
	 */
	private static final int[] editLabelStringIds = new int[] {

		1245,
		1422,
		AppUtilities.usesAltStrings() ? 834 : 1298,
		1853,

		1886,
		1329,
		405,
		910,		

		392,
		1452,
		1008,
		1553,		

		812,
		1719,
		1306,
		
	};

	/**
	 * Help dialog titles, index-aligned with helpButtonIds and helpPageIds; onClick finds the
	 * clicked button's index and passes the title and page at that index to showHelp.
	 */
	private static final int [] helpTitleIds = new int[] {

		364,
		1893,
		1875,
		791,
		514,
		1577,
		1539,
		49,
		812,
		1719,
		1306,
		AppUtilities.usesAltStrings() ? 834 : 1298,
		1112,
		289,

		1245,
		1853,
		1886,
		1329,
		405,
		910,		

		392,
		1452,
		1008,
		1553,			
		
		1680,
		1148,
		1388,
		1586,

		1039,
		544,
		930,
		1937,

		280,
		1493,
		1020,
		1238,

		663,
		1911,
		1422,
		1547,
		323,

		324,
		2040,
		1429,
		967,
		724,
		504,
		533
	};

	/**
	 * Help buttons; setHelpListeners attaches this activity to those found on each page.
	 */
	private static final int [] helpButtonIds = new int[] {

		R.id.button_accel_when_off_help,
		R.id.button_prox_when_off_help,
		R.id.button_light_when_off_help,
		R.id.button_magnet_when_off_help,
		R.id.button_pressure_when_off_help,
		R.id.button_step_when_off_help,
		R.id.button_temp_when_off_help,
		R.id.button_humidity_when_off_help,

		R.id.button_gesture_match_radius_help,
		R.id.button_gesture_match_sample_rate_initial_help,
		R.id.button_gesture_match_reset_time_help,		
		R.id.button_launch_check_time_help,
		R.id.button_custom_not_task_help,
		R.id.button_lock_code_help,
		R.id.button_iterations_help,
		R.id.button_loc_check_time_help,
		R.id.button_gps_check_time_help,
		R.id.button_gps_check_timeout_help,
		R.id.button_wifi_check_time_help,
		R.id.button_wifi_check_timeout_help,
		R.id.button_bt_check_time_help,
		R.id.button_bt_check_timeout_help,		
		R.id.button_off_check_time_help,
		R.id.button_off_check_timeout_help,

		R.id.button_logging_enable_help,
		R.id.button_extra_logging_help,
		R.id.button_debugsd_help,
		
		R.id.button_monitor_fore_help,
		R.id.button_custom_pulldown_help,
		R.id.button_monitor_trans_help,
		R.id.button_workaround_help,
		R.id.button_wakeup_help,
		R.id.button_toast_enable_help,
		R.id.button_allow_ext_help,
		R.id.button_auto_collapse_help,
		R.id.button_algorithm_help,
		R.id.button_update_check_help,
		R.id.button_max_tasks_help,
		R.id.button_focus_time_help,
		R.id.button_lock_all_help,
		R.id.button_change_track_help,
		R.id.button_ori_sensitivity_help,

		R.id.button_factory_external_cache_help,
		R.id.button_save_memory_help,
		R.id.button_new_cell_api_help,
		R.id.button_android_backup_help,
		R.id.button_sm_help,
		R.id.button_clock_alarms_help
	};
	/**
	 * Help page ids for the buttons at the same index. onCreate compares this array's length with
	 * helpButtonIds and finishes at once if they differ.
	 */
	private static final int[] helpPageIds = new int [] {

		884,
		1700,
		709,
		1292,
		1758,    
		780,

		845,
		1840,
		1294,
		934,
		1797,

		AppUtilities.usesAltStrings() ? 33 : 1057,		
		191,
		1847,
		560,
		1560,

		1889,
		1176,
		1773,
		1234,
		1316,

		367,
		804,
		666,
		
		463,
		1401,
		1982,
		55,
		384,

		906,
		1727,
		1072,
		71,
		1530,

		1749,
		69,
		1360,
		1308,

		1290,    
		1036,    
		1907,
		1344,
		1437,

		178,
		817,
		425,
		1097,
		488,
	};

	// ui fields
	private ViewPager viewPager;
	/**
	 * Pager adapter that owns the tabs; onDestroy calls its cleanup before dropping it.
	 */
	private SettingsPagerAdapter tabAdapter;
	private Spinner algorithmSpinner;
	/**
	 * Sensor-while-screen-off spinners. Each uses the four getYesNoLabels choices, and its
	 * position is saved under its own "...WhenOff" key.
	 */
	private Spinner proxWhenOffSpinner,
		accelWhenOffSpinner,
		lightWhenOffSpinner,
		magnetWhenOffSpinner,
		pressureWhenOffSpinner,
		tempWhenOffSpinner,
		stepWhenOffSpinner,
		humidityWhenOffSpinner;
	private Spinner oriSensitivitySpinner ;
	Spinner orientationSpinner ;
	Spinner langSpinner ;
	Spinner dragModeSpinner ;
	Spinner hideStatusBarSpinner ;
	Spinner themeSpinner;
	Spinner customPulldownSpinner ;
	private Spinner clockAlarmsSpinner;
	Spinner changeTrackSpinner;
	private Spinner updateCheckSpinner;
	Button langDownloadButton;
	Button gestureCalibrateButton;
	/**
	 * Wall-clock start of gesture calibration; onSensorChanged ends calibration once more than
	 * 4000 ms have passed since this.
	 */
	private long gestureStartTime;
	ImageView notIcon;
	private EditText launchCheckTimeEdit, 
		locCheckTimeEdit, gpsCheckTimeEdit, gpsCheckTimeoutEdit,
		wifiCheckTimeEdit, wifiCheckTimeoutEdit,
		btCheckTimeEdit, btCheckTimeoutEdit,
		offCheckTimeEdit, offCheckTimeoutEdit,
		gestureMatchRadiusEdit, gestureSampleRateEdit, gestureResetTimeEdit;
	EditText lockCodeEdit;

	private SeekBar maxTasksSeeker;
	private TextView maxTasksValue;

	SeekBar autoCollapseSeeker, profileTextsizeSeeker;
	TextView autoCollapseValue, profileTextsizeValue;

	private EditText iterationsEdit, focusTimeEdit;

	// spinner positions when the page was shown, to detect changes
	int initialOrientation;
	int initialLang;
	int initialChangeTrack;
	int initialCustomPulldown;
	int initialDragMode;
	int initialTheme;

	/**
	 * Whether a lock code was stored when onCreate ran; saveSettings compares against it to catch
	 * a code that is newly set.
	 */
	boolean lockCodeSet;
	SharedPreferences prefs;

	/**
	 * Both are non-null only while a user guide download is in progress; cancelDownload
	 * unregisters and dismisses them and resets them to null.
	 */
	private BroadcastReceiver progressReceiver = null;
	private ProgressDialog progressDialog = null;

	/**
	 * The three custom notification task fields; slot i is stored under getCustomNotTaskKey(i).
	 */
	EditText[] customNotTaskEdits = new EditText[3];
	private int[] customNotTaskEditIds = {
		R.id.custom_not_task_one_edit, 
		R.id.custom_not_task_two_edit, 
		R.id.custom_not_task_three_edit, 
	};
	private int[] customNotTaskChooseIds = {
		R.id.custom_not_task_one_choose, 
		R.id.custom_not_task_two_choose, 
		R.id.custom_not_task_three_choose, 
	};
	/**
	 * Time fields that addTextWatchers gives a TimeFieldWatcher each.
	 */
	private int[] timeEditIds = {
		R.id.launch_check_time_edit, 
		R.id.bt_check_time_edit, 
		R.id.wifi_check_time_edit, 

		R.id.gps_check_time_edit, 
		R.id.loc_check_time_edit, 
		R.id.gps_check_timeout_edit, 

		R.id.off_check_time_edit, 
		R.id.off_check_timeout_edit, 
		R.id.wifi_check_timeout_edit, 

		R.id.bt_check_timeout_edit, 
		R.id.gesture_match_radius_edit, 
		R.id.gesture_match_reset_time_edit,
		R.id.gesture_match_sample_rate_initial_edit, 
	};
	
	/**
	 * Drawable resource name of the notification icon. loadMonitorValues loads it and saveSettings
	 * writes it to "cust_notification".
	 */
	String customNotification;

	/**
	 * One slot per checkboxIds entry. findCheckboxes fills only the slots whose box exists on the
	 * page it is given.
	 */
	private CheckBox[] checkboxes = new CheckBox[checkboxIds.length];
	View [] advancedLayouts = new View[advancedLayoutIds.length];

	/**
	 * Copy of every preference taken in onCreate before any edit; menu item 3 writes it back.
	 */
	private Bundle savedPrefsBundle = null;

	/**
	 * Copies every preference into the bundle with the put method that matches its runtime type. A
	 * value of any other type is logged and left out, so it is lost if the bundle is later
	 * restored.
	 */
	private static boolean copyPrefsToBundle (SharedPreferences prefs, Bundle bundle)
	{
		Map<String,?> allMap = prefs.getAll();
		for (Map.Entry<String, ?> entry : allMap.entrySet())
		{
			Object value = entry.getValue();
			String key = entry.getKey();
			if (value instanceof Boolean)
				bundle.putBoolean(key, ((Boolean) value).booleanValue());
			else if (value instanceof Float)
				bundle.putFloat(key, ((Float) value).floatValue());
			else if (value instanceof Integer)
				bundle.putInt(key, ((Integer) value).intValue());
			else if (value instanceof Long)
				bundle.putLong(key, ((Long) value).longValue());
			else if (value instanceof String)
				bundle.putString(key, ((String) value).toString());
			else Log.error("Settings", "unhandled type set:string");
		}
		return false;
	}

	@Override
	public void onCreate(Bundle b)
	{
		// Start with a cancelled result so every exit except a successful saveSettings reports
		// cancel to the caller.
		setResult(RESULT_CANCELED);

		super.onCreate(b);

		// The help tables are looked up by the same index in onClick, so a length mismatch stops
		// the activity here rather than failing on a click.
		if (helpButtonIds.length != helpPageIds.length)
		{
			Log.error("Settings", "bad internal data");
			finish();
		}
		else
		{			
			// setup for tabbed view
			viewPager = new ViewPager(this);

			int leftPaddingPixels = getResources().getDimensionPixelSize(R.dimen.args_edit_padding_left); 
			int rightPaddingPixels = getResources().getDimensionPixelSize(R.dimen.args_edit_padding_right); 

			viewPager.setPadding(leftPaddingPixels, 0, rightPaddingPixels, 0);
			viewPager.setOffscreenPageLimit(tabLayouts.length - 1);

			viewPager.setId(R.id.root_layout);
			setContentView(viewPager);

			tabAdapter = new SettingsPagerAdapter(this, this, viewPager);			

			ActionBarHelper.setup(this, false).setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			Intent intent = getIntent();
			// An explicit "tno" extra picks the tab. -1 means it is absent, in which case the tab
			// saved by onPause under "slTab" is used, or 0 the first time.
			int initialTabIndex = intent.getIntExtra("tno", -1);

			if (initialTabIndex == -1) 
				initialTabIndex = getSharedPreferences(PrefNames.UI_STATE, 0).getInt("slTab", 0);

			ActionBar actionBar = getActionBar();

			// add ActionBar tabs
			ActionBar.Tab [] tabs = new ActionBar.Tab[tabLayoutIds.length];
			for (int ti = 0; ti < tabLayoutIds.length; ti++)
			{
				tabs[ti] = actionBar.newTab()
				.setText(ResourceHelper.getString(this, tabTitleIds[ti], new Object[0]));
				tabAdapter.addTab(tabs[ti]);
			}
			// The adapter is told about all four tabs before a tab is selected, so the selected
			// index already exists.
			tabAdapter.notifyDataSetChanged();
			actionBar.setSelectedNavigationItem(initialTabIndex);

			setTitle(ResourceHelper.getString(this, 985, new Object[0]));

			// The flags are static and outlive earlier instances of this activity, so each session
			// starts from zero.
			changeFlags = 0;

			prefs = AppUtilities.getPrefs(this);
			// Snapshot the prefs before the user edits anything, so menu item 3 can return to this
			// state.
			savedPrefsBundle = new Bundle();
			copyPrefsToBundle(prefs, savedPrefsBundle);

			// A non-empty "lcD" string counts as an existing lock code.
			lockCodeSet = prefs.getString("lcD", "").length() > 0;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		ActionBarHelper.addMenuItems(this, 3, menu);
		
		// Item ids 0, 1 and 2 are handled in onOptionsItemSelected: 2 resets all prefs, 0 opens
		// the gestures page and 1 opens the index page. Id 3, also handled there, restores the
		// snapshot.
		menu.add(0, 2, 0, ResourceHelper.getString(this, 1678, new Object[0]));
		menu.add(0, 0, 0, ResourceHelper.getString(this, 2078, new Object[0]));
		menu.add(0, 1, 0, ResourceHelper.getString(this, 1092, new Object[0]));

		return true;
	}

	/**
	 * Maps the stored "uiori" value to a requested orientation: 1 gives portrait, 2 keeps the
	 * landscape start value, and 0 or anything else gives the user's system setting.
	 */
	public static void applyOrientation (Activity activity)
	{
		int oriPref = AppUtilities.getPrefs(activity).getInt("uiori", 0);
		int activityOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		switch (oriPref)
		{
			case 1:
				activityOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case 2:
				break;
			default:
				activityOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
				break;
		}
		activity.setRequestedOrientation(activityOrientation);		
	}

	/**
	 * Sets fullscreen according to "hideStatusBar" (default 1). Mode 3 always sets it. Mode 1 sets
	 * it only when the activity's exact class is SceneEdit or SceneEditElement. Mode 2 sets it
	 * only in landscape. Mode 0 never sets it. Since && binds tighter than ||, each mode is tested
	 * together with its own condition.
	 */
	public static void applyHideStatusBar (Activity activity)
	{
		int hideMode = AppUtilities.getPrefs(activity).getInt("hideStatusBar", 1);
		if (hideMode == 3
			|| hideMode == 1 && (activity.getClass() == SceneEdit.class || activity.getClass() == SceneEditElement.class)
			|| hideMode == 2 && AppUtilities.isLandscape(activity))
		{
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Dropping references after the adapter's cleanup lets the destroyed activity's views and
		// dialogs be released.
		viewPager = null;
		tabAdapter.cleanup();
		tabAdapter = null;
		savedPrefsBundle = null;
		progressReceiver = null;
		progressDialog = null;
		gestureCalibrateButton = null;
		prefs = null;
	}

	/**
	 * Views of the first page. They are looked up through the activity, not through the passed
	 * layout, and this activity is set as their listener.
	 */
	static void findViewsPage0(Settings settings, ScrollView layout)
	{
		settings.langDownloadButton = (Button) settings.findViewById(R.id.button_lang_download);
		settings.langDownloadButton.setOnClickListener(settings);

		settings.autoCollapseSeeker = (SeekBar) settings.findViewById(R.id.auto_collapse_seeker);
		// Auto-collapse range is 0 to 6; loadUiValues defaults it to 4.
		settings.autoCollapseSeeker.setMax(6);
		settings.autoCollapseSeeker.setOnSeekBarChangeListener(settings);
		settings.autoCollapseValue = (TextView) settings.findViewById(R.id.auto_collapse_value);

		settings.profileTextsizeSeeker = (SeekBar) settings.findViewById(R.id.profile_textsize_seeker);
		// Progress 0 to 32 stands for text size 8 to 40, because 8 is added when saving and
		// subtracted when loading. For example, the default size 17 shows as progress 9.
		settings.profileTextsizeSeeker.setMax(32);
		settings.profileTextsizeSeeker.setOnSeekBarChangeListener(settings);
		settings.profileTextsizeValue = (TextView) settings.findViewById(R.id.profile_textsize_value);

		settings.langSpinner = (Spinner) settings.findViewById(R.id.lang_spinner);
		settings.langSpinner.setAdapter(AppUtilities.getArrayAdapter(settings, 8));

		settings.orientationSpinner = (Spinner) settings.findViewById(R.id.orientation_spinner);
		settings.orientationSpinner.setAdapter(AppUtilities.getArrayAdapter(settings, 64));

		settings.hideStatusBarSpinner = (Spinner) settings.findViewById(R.id.hide_status_bar_spinner);
		settings.hideStatusBarSpinner.setAdapter(AppUtilities.getStringAdapter(settings,
			ResourceHelper.getStrings(settings.getResources(), hideStatusBarChoices)));

		settings.dragModeSpinner = (Spinner) settings.findViewById(R.id.drag_mode_spinner);
		settings.dragModeSpinner.setAdapter(AppUtilities.getStringAdapter(settings,
			ResourceHelper.getStrings(settings.getResources(), dragModeChoices)));

		settings.themeSpinner = (Spinner) settings.findViewById(R.id.theme_spinner);
		settings.themeSpinner.setAdapter(AppUtilities.getStringAdapter(settings, ThemeHelper.getThemeNames(settings)));

		settings.lockCodeEdit = (EditText) settings.findViewById(R.id.lock_code_edit);
	}

	/**
	 * Advances the index even when a view is missing, so advancedLayouts[i] always belongs to
	 * advancedLayoutIds[i], and missing ones stay null.
	 */
	static void findAdvancedLayouts(Settings settings, ScrollView layout)
	{
		int index = 0;
		for (int layoutId : advancedLayoutIds)
		{
			View advancedLayout = layout.findViewById(layoutId);
			if (advancedLayout != null)
				settings.advancedLayouts[index] = advancedLayout;
			index++;
		}
	}

	/**
	 * Shows the tasks in alphabetical order in a pop-up menu anchored at the given view. With no
	 * tasks it only flashes a message. The last used task ("lTsk") is preselected only when the
	 * menu has more than one item. TaskChosenListener receives the choice for the target edit.
	 */
	static void showTaskChooser(Settings settings, View anchor, EditText targetEdit)
	{
		ItemMenu menu = new ItemMenu(settings, anchor);
		ArrayList<Task> tasks = TaskRegistryProvider.getRegistry(settings).getTasks(-2, TaskSortOrder.Alpha);

		if (tasks.size() == 0)
			AppUtilities.flash(settings, 1268, new Object[0]);
		else
		{
			for (Task task : tasks)
				menu.addItem(task.getIcon(), task.getName(), task.getId(), IconPosition.Bottom);

			if (menu.getCount() > 1)
				menu.selectItem(settings.prefs.getInt("lTsk", -1), true, true);

			menu.setListener(new TaskChosenListener(settings, targetEdit)).setEllipsize(TextUtils.TruncateAt.MIDDLE).show();
		}
	}

	public final void findViewsPage1()
	{
		gestureCalibrateButton = (Button) findViewById(R.id.button_gesture_calibrate);
		gestureCalibrateButton.setOnClickListener(this);
		gestureCalibrateButton.setText(ResourceHelper.getString(this, 956, new Object[0]));

		notIcon = (ImageView)findViewById(R.id.not_icon);
		notIcon.setOnClickListener(this);

		// Each choose button gets a listener holding its own slot number 0 to 2, matching
		// customNotTaskEdits.
		for (int i = 0; i < 3; i++)
			findViewById(customNotTaskChooseIds[i]).setOnClickListener(new CustomTaskChooseListener(this, i));

		oriSensitivitySpinner = (Spinner)findViewById(R.id.ori_sensitivity_spinner);
		oriSensitivitySpinner.setAdapter(AppUtilities.getArrayAdapter(this, 50));

		pressureWhenOffSpinner = (Spinner)findViewById(R.id.pressure_when_off_spinner);
		pressureWhenOffSpinner.setAdapter(AppUtilities.getStringAdapter(this, getYesNoLabels(getResources())));

		tempWhenOffSpinner = (Spinner)findViewById(R.id.temp_when_off_spinner);
		tempWhenOffSpinner.setAdapter(AppUtilities.getStringAdapter(this, getYesNoLabels(getResources())));

		stepWhenOffSpinner = (Spinner)findViewById(R.id.step_when_off_spinner);
		stepWhenOffSpinner.setAdapter(AppUtilities.getStringAdapter(this, getYesNoLabels(getResources())));

		humidityWhenOffSpinner = (Spinner)findViewById(R.id.humidity_when_off_spinner);
		humidityWhenOffSpinner.setAdapter(AppUtilities.getStringAdapter(this, getYesNoLabels(getResources())));


		accelWhenOffSpinner = (Spinner)findViewById(R.id.accel_when_off_spinner);
		accelWhenOffSpinner.setAdapter(AppUtilities.getStringAdapter(this, getYesNoLabels(getResources())));

		lightWhenOffSpinner = (Spinner)findViewById(R.id.light_when_off_spinner);
		lightWhenOffSpinner.setAdapter(AppUtilities.getStringAdapter(this, getYesNoLabels(getResources())));

		magnetWhenOffSpinner = (Spinner)findViewById(R.id.magnet_when_off_spinner);
		magnetWhenOffSpinner.setAdapter(AppUtilities.getStringAdapter(this, getYesNoLabels(getResources())));

		proxWhenOffSpinner = (Spinner)findViewById(R.id.prox_when_off_spinner);
		proxWhenOffSpinner.setAdapter(AppUtilities.getStringAdapter(this, getYesNoLabels(getResources())));

		customPulldownSpinner = (Spinner)findViewById(R.id.custom_pulldown_spinner);
		customPulldownSpinner.setAdapter(AppUtilities.getArrayAdapter(this, 4));

		launchCheckTimeEdit = (EditText)findViewById(R.id.launch_check_time_edit);
		for (int i = 0; i < 3; i++)
			customNotTaskEdits[i] = (EditText)findViewById(customNotTaskEditIds[i]);
		// The hint is set only on the first custom task field, and only when InputHelper reports
		// it is not configured.
		if (!InputHelper.isConfigured(this))
			customNotTaskEdits[0].setHint(ResourceHelper.getString(this, 459, new Object[0]));

		locCheckTimeEdit = (EditText)findViewById(R.id.loc_check_time_edit);

		gpsCheckTimeEdit = (EditText)findViewById(R.id.gps_check_time_edit);
		gpsCheckTimeoutEdit = (EditText)findViewById(R.id.gps_check_timeout_edit);

		wifiCheckTimeEdit = (EditText)findViewById(R.id.wifi_check_time_edit);
		wifiCheckTimeoutEdit = (EditText)findViewById(R.id.wifi_check_timeout_edit);

		btCheckTimeEdit = (EditText)findViewById(R.id.bt_check_time_edit);
		btCheckTimeoutEdit = (EditText)findViewById(R.id.bt_check_timeout_edit);		

		offCheckTimeEdit = (EditText)findViewById(R.id.off_check_time_edit);
		offCheckTimeoutEdit = (EditText)findViewById(R.id.off_check_timeout_edit);

		// gesture
		gestureMatchRadiusEdit = (EditText) findViewById(R.id.gesture_match_radius_edit);
		gestureSampleRateEdit = (EditText) findViewById(R.id.gesture_match_sample_rate_initial_edit);
		gestureResetTimeEdit = (EditText) findViewById(R.id.gesture_match_reset_time_edit);

		clockAlarmsSpinner = (Spinner) findViewById(R.id.clock_alarms_spinner);
		clockAlarmsSpinner.setAdapter(AppUtilities.getStringAdapter(this, ClockAlarmHelper.getLabels(getResources())));
	}

	/**
	 * Gives each label view found in this page the text at the same index of labelStringIds;
	 * labels on other pages are skipped.
	 */
	public final void setLabels (final ScrollView layout)
	{
		for (int i = 0; i < labelIds.length; i++)
		{
			TextView tv = (TextView)layout.findViewById(labelIds[i]);

			if (tv != null)
				tv.setText(ResourceHelper.getLabel(this, labelStringIds[i]));
		}
	}

	public final void findViewsPage2()
	{
		maxTasksSeeker = (SeekBar)findViewById(R.id.max_tasks_seeker);
		// The max tasks value text is updated from onProgressChanged as the seek bar moves.
		maxTasksSeeker.setOnSeekBarChangeListener(this);
		maxTasksValue = (TextView)findViewById(R.id.max_tasks_value);

		algorithmSpinner = (Spinner)findViewById(R.id.algorithm_spinner);
		algorithmSpinner.setAdapter(AppUtilities.getArrayAdapter(this, 58));

		iterationsEdit = (EditText)findViewById(R.id.iterations_edit);
		focusTimeEdit = (EditText)findViewById(R.id.focus_time_edit);

		AppUtilities.checkEnvironment();
	}

	/**
	 * Only help buttons present in this page get the listener; onClick maps a clicked id back to
	 * its help table index.
	 */
	public final void setHelpListeners(ScrollView layout)
	{
		for (int i = 0; i < helpButtonIds.length; i++)
		{
			ImageButton ib = (ImageButton) layout.findViewById(helpButtonIds[i]);

			if (ib != null)
				ib.setOnClickListener(this);
		}
	}

	public final void findViewsPage3()
	{
		updateCheckSpinner = (Spinner)findViewById(R.id.update_check_spinner);
		updateCheckSpinner.setAdapter(AppUtilities.getArrayAdapter(this, 40));

		changeTrackSpinner = (Spinner)findViewById(R.id.change_track_spinner);
		changeTrackSpinner.setAdapter(AppUtilities.getArrayAdapter(this, 76));

		// The update check row is always made visible, while the factory rows follow
		// UpdateHelper.isFactoryEnabled.
		findViewById(R.id.update_check_layout).setVisibility(View.VISIBLE);

		int factoryDisplay = UpdateHelper.isFactoryEnabled(this) ? View.VISIBLE : View.GONE;
		for (int factoryDividerId : factoryDividerIds)
			findViewById(factoryDividerId).setVisibility(factoryDisplay);
	}

	/**
	 * Each page holds only some checkboxes, so calling this once per page fills different slots of
	 * checkboxes.
	 */
	public final void findCheckboxes(ScrollView layout)
	{
		for (int i = 0; i < checkboxIds.length; i++)
		{
			CheckBox cb = (CheckBox)layout.findViewById(checkboxIds[i]);
			if (cb != null)
			{
				checkboxes[i] = cb;
				checkboxes[i].setOnClickListener(this);
			}
		}
	}

	/**
	 * Largest absolute reading on any accelerometer axis during the current calibration.
	 */
	private float maxAccel = 0.0f;
	/**
	 * Non-null only while calibration is listening; stopCalibration uses this to decide whether
	 * there is anything to undo.
	 */
	private SensorManager sensorManager = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// When saveSettings succeeds it has already finished the activity. Otherwise the key
			// is swallowed so the user stays to see the error or the lock code confirmation.
			if (saveSettings())
				return super.onKeyDown(keyCode, event);
			else
				return true; // problem (shown), ignore
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	// validates all fields and stores them; returns true if the activity was finished
	final boolean saveSettings()
	{
		// One editor collects every value and is committed only when no check failed, so invalid
		// input leaves all stored prefs unchanged.
		SharedPreferences.Editor editor = prefs.edit();
		boolean error = false;

		// numeric fields must be filled and positive, the focus time may also be zero
		for (int i = 0; i < editIds.length; i++)
		{
			int editId = editIds[i];
			String text = AppUtilities.textOf((EditText) findViewById(editId));
			if (text.length() == 0)
			{
				AppUtilities.flashError(this, 2015, new Object[] { ResourceHelper.getString(this, editLabelStringIds[i], new Object[0]) });
				error = true;
				break;
			}
			Double value = AppUtilities.parseDouble(text);
			if (value == null || value <= 0.0 && editId != R.id.focus_time_edit)
			{
				AppUtilities.flashError(this, 843, new Object[] { ResourceHelper.getString(this, editLabelStringIds[i], new Object[0]) });
				error = true;
				break;
			}
		}

		if (!error)
		{
			for (int i = 0; i < 3; i++)
				editor.putString(getCustomNotTaskKey(i), AppUtilities.textOf(customNotTaskEdits[i]));

			long launchCheckTime = Long.parseLong(AppUtilities.textOf(launchCheckTimeEdit));
			// Values below 100 are rejected, and the stored value is kept.
			if (launchCheckTime >= 100L)
				editor.putLong("lperiod", launchCheckTime);
			else
			{
				AppUtilities.flashError(this, 1405, new Object[0]);
				error = true;
			}

			long wifiCheckTime = Long.parseLong(AppUtilities.textOf(wifiCheckTimeEdit));
			long wifiCheckTimeout = Long.parseLong(AppUtilities.textOf(wifiCheckTimeoutEdit));
			long btCheckTime = Long.parseLong(AppUtilities.textOf(btCheckTimeEdit));
			long btCheckTimeout = Long.parseLong(AppUtilities.textOf(btCheckTimeoutEdit));
			long offCheckTimeout = Long.parseLong(AppUtilities.textOf(offCheckTimeoutEdit));
			long offCheckTime = Long.parseLong(AppUtilities.textOf(offCheckTimeEdit));

			// Only the first failing rule is reported, and the six scan values are stored only
			// together. Example with the defaults: wifi 120/10 (10 <= 105 and 10 <= 60-15=45), bt
			// 120/15 (15 <= 105 and 15 <= 45), off 600/60 (60 <= 595, 600 >= 25). All rules pass,
			// so all six are written.
			if (wifiCheckTime < 25L)
			{
				AppUtilities.flashErrorText(this, ResourceHelper.getString(this, 423, new Object[0]) + " 25", new Object[0]);
				error = true;
			}
			else if (wifiCheckTimeout > wifiCheckTime - 15L)
			{
				AppUtilities.flashError(this, 72, new Object[0]);
				error = true;
			}
			else if (wifiCheckTimeout > offCheckTimeout - 15L)
			{
				AppUtilities.flashError(this, 1054, new Object[0]);
				error = true;
			}
			else if (btCheckTime < 25L)
			{
				AppUtilities.flashError(this, 1114, new Object[] { Long.valueOf(25L) });
				error = true;
			}
			else if (btCheckTimeout > btCheckTime - 15L)
			{
				AppUtilities.flashError(this, 1511, new Object[0]);
				error = true;
			}
			else if (btCheckTimeout > offCheckTimeout - 15L)
			{
				AppUtilities.flashError(this, 70, new Object[0]);
				error = true;
			}
			else if (offCheckTimeout > offCheckTime - 5L)
			{
				AppUtilities.flashError(this, 653, new Object[0]);
				error = true;
			}
			else if (offCheckTime < 25L)
			{
				AppUtilities.flashErrorText(this, ResourceHelper.getString(this, 1141, new Object[0]) + " 25", new Object[0]);
				error = true;
			}
			else
			{
				editor.putLong("sows", offCheckTimeout);
				editor.putLong("wfpiod", wifiCheckTime);
				editor.putLong("wip", wifiCheckTimeout);
				editor.putLong("btpiod", btCheckTime);
				editor.putLong("bttp", btCheckTimeout);
				editor.putLong("lfdd", offCheckTime);
			}

			long gpsCheckTime = Long.parseLong(AppUtilities.textOf(gpsCheckTimeEdit));
			long gpsCheckTimeout = Long.parseLong(AppUtilities.textOf(gpsCheckTimeoutEdit));
			// The GPS timeout must be strictly below the GPS period; the defaults 90 and 120 pass.
			if (gpsCheckTimeout < gpsCheckTime)
			{
				editor.putLong("guped", gpsCheckTime);
				editor.putLong("gupt", gpsCheckTimeout);
			}
			else
			{
				AppUtilities.flashError(this, 1324, new Object[0]);
				error = true;
			}

			String lockCode = AppUtilities.textOf(lockCodeEdit);
			boolean lockAll = checkboxes[9].isChecked();
			// Locking everything needs a code. Without one, neither the lock-all flag nor the code
			// is staged here.
			if (lockCode.length() == 0 && lockAll)
			{
				AppUtilities.flashError(this, 644, new Object[0]);
				error = true;
			}
			else
			{
				editor.putBoolean("lae", lockAll);
				editor.putString("lcD", lockCode);
			}

			editor.putFloat("accMR", Float.parseFloat(AppUtilities.textOf(gestureMatchRadiusEdit)));
			editor.putLong("acMSr", Long.parseLong(AppUtilities.textOf(gestureSampleRateEdit)));
			editor.putLong("acrmd", Long.parseLong(AppUtilities.textOf(gestureResetTimeEdit)));
			editor.putLong("luped", Long.parseLong(AppUtilities.textOf(locCheckTimeEdit)));
			editor.putInt("kit", Integer.parseInt(AppUtilities.textOf(iterationsEdit)));
			editor.putInt("csnipD", Integer.parseInt(AppUtilities.textOf(focusTimeEdit)));

			for (int i = 0; i < checkboxes.length; i++)
				editor.putBoolean(checkboxPrefKeys[i], checkboxes[i].isChecked());

			// The algorithm is stored by name, not by position; loadActionValues finds the
			// position again with indexOf.
			editor.putString("kcph", ResourceHelper.getStrings(this, 56)[algorithmSpinner.getSelectedItemPosition()]);
			// The language is stored as the short code at the spinner's position in
			// languages_short. loadUiValues maps it back with indexOfLanguage.
			editor.putString("lang",
				ResourceHelper.getStrings(this, R.array.languages_short)[langSpinner.getSelectedItemPosition()]);
			editor.putInt("uiori", orientationSpinner.getSelectedItemPosition());
			editor.putInt("oss", oriSensitivitySpinner.getSelectedItemPosition());
			editor.putInt("hideStatusBar", hideStatusBarSpinner.getSelectedItemPosition());
			editor.putInt("dragMode", dragModeSpinner.getSelectedItemPosition());
			editor.putInt("theme", themeSpinner.getSelectedItemPosition());
			editor.putInt("clock_alarm", clockAlarmsSpinner.getSelectedItemPosition());
			editor.putInt("sbl", customPulldownSpinner.getSelectedItemPosition());
			editor.putInt("lph", changeTrackSpinner.getSelectedItemPosition());
			editor.putString("cust_notification", customNotification);
			editor.putInt("ups", updateCheckSpinner.getSelectedItemPosition());
			editor.putInt("accelWhenOff", accelWhenOffSpinner.getSelectedItemPosition());
			editor.putInt("proxWhenOff", proxWhenOffSpinner.getSelectedItemPosition());
			editor.putInt("lightWhenOff", lightWhenOffSpinner.getSelectedItemPosition());
			editor.putInt("magnetWhenOff", magnetWhenOffSpinner.getSelectedItemPosition());
			editor.putInt("pressureWhenOff", pressureWhenOffSpinner.getSelectedItemPosition());
			editor.putInt("tempWhenOff", tempWhenOffSpinner.getSelectedItemPosition());
			editor.putInt("stepsWhenOff", stepWhenOffSpinner.getSelectedItemPosition());
			editor.putInt("humidityWhenOff", humidityWhenOffSpinner.getSelectedItemPosition());
			editor.putInt("mqt", maxTasksSeeker.getProgress());
			editor.putInt("apl", autoCollapseSeeker.getProgress());
			// The seek bar runs 0 to 32, and the stored text size is 8 higher.
			editor.putInt("pTs", profileTextsizeSeeker.getProgress() + 8);

			if (!error)
				editor.commit();
		}

		// On failure the activity stays open with the message shown, and the service is not
		// reinitialised.
		if (error)
			return false;
		// The new values are committed by this point, so the service restarts with them.
		ServiceInitializer.reinit(this);

		// a lock code was newly set: confirm before leaving
		if (!lockCodeSet && prefs.getString("lcD", "").length() > 0)
		{
			// The prefs are already saved. The dialog's LockWarningListener decides what happens
			// next, and returning false keeps the activity open meanwhile.
			ConfirmDialog.create(this, new LockWarningListener(this), 636, ResourceHelper.getString(this, 2077, new Object[0]),
				R.string.button_label_ok, R.string.button_label_cancel, -1, 196).show(this);
			return false;
		}

		SharedPreferences.Editor marginEditor = null;
		// The margin default of 20 is written only when the key has never been set, in a separate
		// commit after the main one.
		if (!prefs.contains("listMarginWidthPercent"))
		{
			marginEditor = prefs.edit();
			marginEditor.putInt("listMarginWidthPercent", 20);
		}
		if (marginEditor != null)
			marginEditor.commit();

		setResult(RESULT_OK, null);
		finish();
		return true;
	}

	final void updateLangDownloadButton()
	{
		// The button is shown only when a user guide directory exists and the file for the
		// selected language is not in it. A null directory hides the button.
		String lang = ResourceHelper.getStrings(this, R.array.languages_short)[langSpinner.getSelectedItemPosition()];
		File langDir = HTMLView.getUserGuideDir(lang);
		int visibility = langDir != null && !new File(langDir, HTMLView.getLanguageName(getResources(), lang)).exists()
			? View.VISIBLE
			: View.GONE;
		langDownloadButton.setVisibility(visibility);
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();

		// Clicks are matched by identity against the checkbox slots first, then the notification
		// icon, the calibrate button, the tips box, the download button, and finally the help
		// button table.
		if (checkboxes[21].equals(view))
		{
			CheckBox cb = (CheckBox)view;
			setMonitorNotActionsVisible(cb.isChecked());
		}
		else if (checkboxes[0].equals(view))
		{
			changeFlags |= 4;
			MessageHelper.showOptionalInfo(this, 1, 1648, 1);
		}
		else if (checkboxes[17].equals(view))
		{
			// Beginner mode cannot be switched on while more than one profile exists: the tick is
			// undone and no flag is set.
			if (checkboxes[17].isChecked() && TaskRegistryProvider.getRegistry(this).getProfileCount() > 1)
			{
				AppUtilities.flashLong(this, 1320, new Object[0]);
				checkboxes[17].setChecked(false);				
			}
			else
			{
				changeFlags |= 0x100;
				// Ticking beginner mode hides every advanced row, and unticking shows them again.
				int visibility = checkboxes[17].isChecked() ? View.GONE : View.VISIBLE;
				for (View advancedLayout : advancedLayouts)
					advancedLayout.setVisibility(visibility);
			}
		}
		else if (checkboxes[3].equals(view))
			changeFlags |= 4;
		else if (checkboxes[2].equals(view))
		{
			changeFlags |= 4;
			MessageHelper.showOptionalInfo(this, 1, 1047, 1);
		}
		else if (checkboxes[4].equals(view))
			changeFlags |= 2;
		else if (checkboxes[14].equals(view))
			changeFlags |= 8;
		else if (notIcon.equals(view))
			DialogHelper.create(new NotificationIconListener(this)).show(this);
		else if (gestureCalibrateButton.equals(view))
		{
			// start a gesture recognition period which will put max acceleration into prefs
			sensorManager = (SensorManager)ServiceLocator.getService(this, "sensor", "Settings", "cal");
			// Without a sensor service, calibration does not start. The monitor flag is still set
			// below.
			if (sensorManager == null)
				AppUtilities.flashError(this, 1091, new Object[0]);
			else
			{
				Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				if (accelerometer == null)
				{
					// Cleared so stopCalibration does not unregister or restore orientation for a
					// calibration that never started.
					sensorManager = null;
					AppUtilities.flashError(this, 1871, new Object[] { ResourceHelper.getString(this, 1184, new Object[0]) });
				}
				else
				{
					// Only after a successful registration, the screen orientation is frozen so
					// the shaking does not rotate it, the 4-second window starts and the maximum
					// is reset.
					if (sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST))
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
						gestureStartTime = System.currentTimeMillis();
						maxAccel = 0.0f;
						AppUtilities.flashLong(this, 648, new Object[0]);                    	
					}
					else 
						AppUtilities.flashError(this, 1871, new Object[] { ResourceHelper.getString(this, 1184, new Object[0]) });
				}
			}
			changeFlags |= 2;
		}
		else if (checkboxes[8].equals(view))
			MessageHelper.showInfo(this, 677);
		else if (langDownloadButton.equals(view))
		{
			// The button is hidden while downloading and shown again only if the download cannot
			// be started.
			langDownloadButton.setVisibility(View.GONE);

			int langIndex = langSpinner.getSelectedItemPosition();
			String lang = ResourceHelper.getStrings(this, R.array.languages_short)[langIndex];

			// Any earlier download receiver is unregistered before a new one is registered, so at
			// most one is registered at a time.
			cancelDownload();

			progressReceiver = new ProgressBroadcastReceiver(this);
			registerReceiver(progressReceiver, 
					TaskerIntent.createFilter(ResourceHelper.getString(this, 937, new Object[0])));

			if (HTMLView.downloadDoc(this, lang))
			{
				if (progressDialog == null)
					progressDialog = HTMLView.createProgressDialog(this);
			}
			else
				langDownloadButton.setVisibility(View.VISIBLE);
		}
		else
		{
			// indexOf returns -1 for views that are not help buttons, and those clicks are
			// ignored.
			int helpIndex = AppUtilities.indexOf(id, helpButtonIds);
			if (helpIndex != -1)
				ServiceLocator.showHelp(this, helpTitleIds[helpIndex], helpPageIds[helpIndex]);
		}
	}

	@Override
	public void onItemSelected(AdapterView adapterView, View view, int i, long l)
	{
		// Each branch compares the new position with the position recorded at load, so
		// re-selecting the loaded value sets no flag.
		int id = adapterView.getId();

		if (id == R.id.custom_pulldown_spinner)
		{
			if (i != initialCustomPulldown)
			{
				changeFlags |= 2;
				warnTransparentIcon();
			}
		}
		else if (id == R.id.change_track_spinner)
		{
			if (i != initialChangeTrack)
			{
				changeFlags |= 0x40;
				// Picks the message from the direction of the change. For example, with initial 2:
				// choosing 0 shows 1398, and choosing 1 or 3 shows 336.
				if (i < initialChangeTrack && i != 1)
					MessageHelper.showOptionalInfo(Settings.this, 1, 1398, 1);
				else if (i != initialChangeTrack)
					MessageHelper.showOptionalInfo(Settings.this, 1, 336, 1);
			}
		}
		else if (id == R.id.drag_mode_spinner)
		{
			if (i != initialDragMode)
				changeFlags |= 0x200;
		}
		else if (id == R.id.theme_spinner)
		{
			if (i != initialTheme)
			{
				changeFlags |= 0x80;
				MessageHelper.showInfo(Settings.this, 1009);
			}
		}
		else if (id == R.id.orientation_spinner)
		{
			if (i != initialOrientation)
				changeFlags |= 0x20;
		}
		else if (id == R.id.lang_spinner)
		{
			if (langSpinner.getSelectedItemPosition() != initialLang)
			{
				changeFlags |= 0x10;

				if (!LangUtil.hasUserGuide(HTMLView.getLanguageShort(getResources(), langSpinner.getSelectedItemPosition())))
					AppUtilities.flashText(this, "Warning: no userguide for this language yet", new Object[0]);
				else
					MessageHelper.showInfo(Settings.this, 1732);
			}
			// Runs on every language selection, changed or not, so the download button always
			// matches the selected language.
			updateLangDownloadButton();
		}
	}

	@Override
	public void onNothingSelected(AdapterView adapterViews)
	{

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		boolean ret = true;
		switch (menuItem.getItemId())
		{

			case android.R.id.home: 
				{
					// The result is ignored. If validation fails the activity simply stays open.
					saveSettings();

					break;
				}
			case 1:
				HTMLView.openInform(this, "index.html");
				break;
			case 0:
				HTMLView.launch(this, "gestures.html", -1, DocStyle.Inform); 
				break;
			case 2:
			{
				// reset prefs
				prefs.edit().clear().commit();
				loadUiValues();
				loadMonitorValues();
				loadActionValues();
				loadMiscSpinners();
				loadCheckboxes();

				changeFlags = 1023;
				break;
			}
			case 3:
			{
				// return to the prefs that were present at activity start
				if (savedPrefsBundle != null)
				{
					Bundle bundle = savedPrefsBundle;
					SharedPreferences.Editor editor = prefs.edit();
					editor.clear();

					for (String key : bundle.keySet())
					{
						Object value = bundle.get(key);
						if (value instanceof Boolean)
							editor.putBoolean(key, ((Boolean) value).booleanValue());
						else if (value instanceof Float)
							editor.putFloat(key, ((Float) value).floatValue());
						else if (value instanceof Integer)
							editor.putInt(key, ((Integer) value).intValue());
						else if (value instanceof Long)
							editor.putLong(key, ((Long) value).longValue());
						else if (value instanceof String)
							editor.putString(key, ((String) value).toString());
						else Log.error("Settings", "unhandled type set:string");
					}

					editor.commit();
				}

				finish();
				break;
			}
			default:
				ret = false;
		}

		return ret;
	}

	@Override
	protected void onPause()
	{
		SharedPreferences.Editor editor = getSharedPreferences(PrefNames.UI_STATE, 0).edit();
		// Remembers the open tab so the next launch without a "tno" extra returns to it.
		editor.putInt("slTab", getActionBar().getSelectedNavigationIndex());
		editor.commit();

		// Leaving the screen ends calibration and any download, so the sensor listener and the
		// broadcast receiver are not left registered.
		stopCalibration();
		cancelDownload();

		super.onPause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Any seek bar other than max tasks and auto-collapse is treated as the text size bar.
		// Only that bar sets a change flag (bit 1).
		if (seekBar.equals(maxTasksSeeker))
			maxTasksValue.setText(Integer.toString(maxTasksSeeker.getProgress()));
		else if (seekBar.equals(autoCollapseSeeker))
			autoCollapseValue.setText(Integer.toString(autoCollapseSeeker.getProgress()));
		else
		{
			profileTextsizeValue.setText(Integer.toString(profileTextsizeSeeker.getProgress() + 8));
			changeFlags |= 1;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i)
	{

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent)
	{
		float ax = sensorEvent.values[0];
		float ay = sensorEvent.values[1];
		float az = sensorEvent.values[2];

		// Tracks the largest absolute value over all three axes, regardless of direction.
		if  (Math.abs(ax) > maxAccel) maxAccel = Math.abs(ax);
		if  (Math.abs(ay) > maxAccel) maxAccel = Math.abs(ay);
		if  (Math.abs(az) > maxAccel) maxAccel = Math.abs(az);

		long durationMS = System.currentTimeMillis() - gestureStartTime;

		// After 4 seconds the match radius field is set to a quarter of the peak. For example, a
		// peak of 14.0 shows "3.5". The peak itself is committed at once as "accMax", separate
		// from saveSettings.
		if (durationMS > 4000)
		{
			stopCalibration();

			if (gestureMatchRadiusEdit == null)
				Log.warn("Settings","gestureEnd: no radius edit field");
			else
				gestureMatchRadiusEdit.setText(Float.toString(maxAccel/4));
			AppUtilities.flash(this, 790, new Object[0]);
			if (prefs == null)
				Log.warn("Settings", "gestureEnd: no settings");
			else
				prefs.edit().
					putFloat("accMax", maxAccel).
						commit();
			changeFlags |= 2;
		}
	}

	/**
	 * Unregisters the sensor and reapplies the stored orientation preference, undoing the NOSENSOR
	 * lock set when calibration started.
	 */
	private void stopCalibration()
	{
		if (sensorManager != null)
		{
			sensorManager.unregisterListener(this);
			sensorManager = null;
			applyOrientation(this);
		}
	}

	/**
	 * Undoes both parts of a started download; calling it with nothing in progress does nothing.
	 */
	final void cancelDownload()
	{
		if (progressReceiver != null) 
		{
			unregisterReceiver(progressReceiver);
			progressReceiver = null;
		}
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{

	}

	/**
	 * Returns null when the slot has never been set.
	 */
	public static String getCustomNotTask(Context context, int i)
	{		
		SharedPreferences prefs = AppUtilities.getPrefs(context);

		String key = getCustomNotTaskKey(i);

		return prefs.getString(key, null);
	}

	/**
	 * Renames every slot whose stored name equals oldTaskName, committing each match separately;
	 * oldTaskName must not be null.
	 */
	public static void setCustomNotTask(Context context, String oldTaskName, String newTaskName)
	{
		for (int i = 0; i < 3; i++)
		{
			String oldCustomNotTaskName = getCustomNotTask(context, i);
			if (oldTaskName.equals(oldCustomNotTaskName))
			{
				String key = getCustomNotTaskKey(i);
				AppUtilities.getPrefs(context).edit().putString(key, newTaskName).commit();
			}
		}
	}

	/**
	 * A missing preference is read as true, so the first toggle stores false.
	 */
	public static void toggleBoolPref(Context context, String prefName, boolean defaultValue)
	{
		SharedPreferences prefs = AppUtilities.getPrefs(context);
		boolean oldValue = prefs.getBoolean(prefName, true);
		boolean newValue = !oldValue;
		prefs.edit().putBoolean(prefName, newValue).commit();
	}

	/**
	 * Maps slots 0 to 2 to their keys; any other index is logged and falls back to the third
	 * slot's key.
	 */
	private static String getCustomNotTaskKey(int index)
	{
		switch (index)
		{
		case 0:
			return "custntaskone";
		case 1:
			return "custntasktwo";
		case 2:
			return "custntaskthree";
		default:	
			Log.error("Settings", "gmnctk: bad index: " + index);
			return "custntaskthree";
		}
	}
	
	final void warnTransparentIcon()
	{
		// Shows the information only for the transparent icon with pulldown position 0, and only
		// on SDK versions below 16.
		if (customNotification.equals("icon_transparent") &&
			customPulldownSpinner.getSelectedItemPosition() == 0)
		{
			if (AppUtilities.getSdkVersion() < 16)
				MessageHelper.showInfo(this, 1951);
		}
	}
		
	/**
	 * Runs the "ipn" value conversion at most once. The "ipnu" marker in the default prefs is
	 * written even when there was no old value to convert, so later calls do nothing.
	 */
	public static void migratePrefs (SharedPreferences sharedPrefs, SharedPreferences defaultSharedPrefs)
	{
		if (!defaultSharedPrefs.contains("ipnu"))
		{			
			String oldPrefName = "ipn";
			if (sharedPrefs.contains(oldPrefName))
			{
				int val = sharedPrefs.getInt(oldPrefName, 0);
				val = PrefValueConverter.convert(val);
				sharedPrefs.edit().putInt(oldPrefName, val).commit();
			}
			defaultSharedPrefs.edit().putBoolean("ipnu", true).commit();
		}
	}

	public static boolean isAllowExt (Context context)
	{
		return AppUtilities.getPrefs(context).getBoolean("aExt", false);
	}

	public static final int getChangeFlags()
	{
		return changeFlags;
	}

	public static boolean isBeginnerMode(SharedPreferences prefs)
	{
		return prefs.getBoolean("beginnerMode", false);
	}

	public static boolean isHapticEnabled(Context context)
	{
		return AppUtilities.getPrefs(context).getBoolean("sHapt", true);
	}

	/**
	 * Four choices at positions 0 to 3; the sensor spinners store the chosen position.
	 */
	public static String[] getYesNoLabels(Resources resources)
	{
		return ResourceHelper.getStrings(resources,
			new int[] {
				R.string.button_label_no,
				1240,
				R.string.button_label_yes,
				51,
		});
	}

	public final void loadUiValues()
	{
		autoCollapseSeeker.setProgress(prefs.getInt("apl", 4));
		// Stored text size minus 8 gives the seek bar position; the default 17 becomes 9.
		profileTextsizeSeeker.setProgress(prefs.getInt("pTs", 17) - 8);

		langSpinner.setSelection(HTMLView.indexOfLanguage(getResources(), LangUtil.getLang(prefs)));
		orientationSpinner.setSelection(prefs.getInt("uiori", 0));
		hideStatusBarSpinner.setSelection(prefs.getInt("hideStatusBar", 1));
		dragModeSpinner.setSelection(prefs.getInt("dragMode", 1));
		themeSpinner.setSelection(prefs.getInt("theme", ThemeDefaults.DEFAULT_THEME));
		lockCodeEdit.setText(prefs.getString("lcD", ""));
	}

	public final void loadMonitorValues()
	{
		if (AppUtilities.isPulldownUnsupported())
			findViewById(R.id.custom_pulldown_layout).setVisibility(View.GONE);

		clockAlarmsSpinner.setSelection(prefs.getInt("clock_alarm", ClockAlarmDefaults.DEFAULT_MODE));

		customNotification = prefs.getString("cust_notification", 
			MonitorService.getDefaultNotificationIcon(this));
		// The icon is looked up by resource name in this package's drawables.
		notIcon.setImageResource(getResources().
			getIdentifier(customNotification, "drawable", getPackageName()));

		gestureMatchRadiusEdit.setText(Float.toString(prefs.getFloat("accMR",3.5f)));
		gestureSampleRateEdit.setText(Long.toString(prefs.getLong("acMSr", 300)));
		gestureResetTimeEdit.setText(Long.toString(prefs.getLong("acrmd", 1200)));

		// These defaults pass saveSettings' checks as they stand, so an untouched page saves
		// without error.
		launchCheckTimeEdit.setText(Long.toString(prefs.getLong("lperiod", 1500)));

		for (int i = 0; i < 3; i++)
			customNotTaskEdits[i].setText(prefs.getString(getCustomNotTaskKey(i), ""));

		locCheckTimeEdit.setText(Long.toString(prefs.getLong("luped", 30)));

		gpsCheckTimeEdit.setText(Long.toString(prefs.getLong("guped", 120)));
		gpsCheckTimeoutEdit.setText(Long.toString(prefs.getLong("gupt", 90)));

		wifiCheckTimeEdit.setText(Long.toString(prefs.getLong("wfpiod", 120)));
		wifiCheckTimeoutEdit.setText(Long.toString(prefs.getLong("wip", 10)));

		btCheckTimeEdit.setText(Long.toString(prefs.getLong("btpiod", 120)));
		btCheckTimeoutEdit.setText(Long.toString(prefs.getLong("bttp", 15)));

		offCheckTimeEdit.setText(Long.toString(prefs.getLong("lfdd", 600)));
		offCheckTimeoutEdit.setText(Long.toString(prefs.getLong("sows", 60)));

		oriSensitivitySpinner.setSelection(prefs.getInt("oss", 0));
		customPulldownSpinner.setSelection(prefs.getInt("sbl", 0));

		proxWhenOffSpinner.setSelection(prefs.getInt("proxWhenOff", 1));
		accelWhenOffSpinner.setSelection(prefs.getInt("accelWhenOff", 1));
		lightWhenOffSpinner.setSelection(prefs.getInt("lightWhenOff", 1));
		magnetWhenOffSpinner.setSelection(prefs.getInt("magnetWhenOff", 2));
		pressureWhenOffSpinner.setSelection(prefs.getInt("pressureWhenOff", 1));
		tempWhenOffSpinner.setSelection(prefs.getInt("tempWhenOff", 2));
		stepWhenOffSpinner.setSelection(prefs.getInt("stepsWhenOff", 2));
		humidityWhenOffSpinner.setSelection(prefs.getInt("humidityWhenOff", 2));

		// Where notification tasks are supported, the content follows the stored "notactions"
		// value (default true); otherwise the whole row is hidden.
		if (FeatureHelper.supportsNotificationTasks())
			setMonitorNotActionsVisible(isNotActionsMonitor(this)); 
		else
			findViewById(R.id.custom_not_task_layout).setVisibility(View.GONE);

		if (!CapabilityHelper.isAcSupported())
			findViewById(R.id.ac_layout).setVisibility(View.GONE);

		if (!SigMotionHelper.isSupported(this))
			findViewById(R.id.sm_layout).setVisibility(View.GONE);
	}

	private void setMonitorNotActionsVisible (boolean state)
	{
		findViewById(R.id.monitor_not_actions_content).setVisibility(
			state 
			? View.VISIBLE 
			: View.GONE);
	}

	public static boolean isNotActionsMonitor(Context context)
	{
		return AppUtilities.getPrefs(context).getBoolean("notactions", true);
	}    

	/**
	 * The default algorithm name must be one of the entries of string array 56, otherwise
	 * indexOf cannot find a position for it.
	 */
	public final void loadActionValues()
	{
		// The iteration and focus time fields show stored ints, and saveSettings parses them back
		// with Integer.parseInt.
		iterationsEdit.setText(Integer.toString(prefs.getInt("kit", 1001)));
		focusTimeEdit.setText(Integer.toString(prefs.getInt("csnipD", 2)));
		maxTasksSeeker.setProgress(prefs.getInt("mqt", 10));
		algorithmSpinner.setSelection(AppUtilities.indexOf(prefs.getString("kcph", "PBEWithMD5And128BitAES-CBC-OpenSSL"),
			ResourceHelper.getStrings(this, 56)));
	}

	public final void loadMiscSpinners()
	{
		updateCheckSpinner.setSelection(prefs.getInt("ups", 4));
		changeTrackSpinner.setSelection(prefs.getInt("lph", 0));
	}

	public final void loadCheckboxes()
	{
		for (int i = 0; i < checkboxes.length; i++)
		{
			if (checkboxes[i] != null)
			{
				// Unfilled slots are skipped; each box falls back to its checkboxDefaults value
				// when its key is absent.
				checkboxes[i].setChecked(prefs.getBoolean(checkboxPrefKeys[i], checkboxDefaults[i]));
			}
		}
	}

	public final void applyDividerColor()
	{
		Resources r = getResources();
		int colorId = ThemeHelper.getDividerColorId(this);
		int color = ColorHelper.getColor(r, colorId, null); 
		// Dividers not present in the current content are skipped.
		for (int dividerId : dividerIds)
		{
			View dView = findViewById(dividerId);
			if (dView != null)
				dView.setBackgroundColor(color);
		}
	}

	public final void addTextWatchers()
	{
		for (int editId : timeEditIds)
		{
			// Fields not found are skipped; each found field gets its own watcher.
			EditText et = (EditText)findViewById(editId);
			if (et != null)
			  et.addTextChangedListener(new TimeFieldWatcher(this));
		}
	}

	public static void placeholder()
	{
	}

	public static boolean isAnimationsEnabled (Context context)
	{
		return AppUtilities.getPrefs(context).getBoolean("anm", true);		
	}

	public static boolean isSaveMemory(Context context)
	{
		return AppUtilities.getPrefs(context).getBoolean("saveMemory", true);
	}

	public static boolean isNewCellApi (Context context)
	{
		return AppUtilities.getPrefs(context).getBoolean("newCellApi", false);
	}

	public static boolean isAndroidBackups (Context context)
	{
		return AppUtilities.getPrefs(context).getBoolean("androidBackups", false);
	}

	public static boolean isSigMotion (Context context)
	{
		return AppUtilities.getPrefs(context).getBoolean("sigmotion", false);
	}

	/**
	 * The stored value is the clock alarm spinner position, so this works only if the spinner's
	 * labels follow ClockAlarmMode's order.
	 */
	public static boolean isClockAlarmAlways (Context context)
	{
		return AppUtilities.getPrefs(context).getInt("clock_alarm", ClockAlarmDefaults.DEFAULT_MODE) == ClockAlarmMode.Always.ordinal(); 
	}

	public static boolean isClockAlarmWhenOff(Context context)
	{
		return 	AppUtilities.getPrefs(context).getInt("clock_alarm", ClockAlarmDefaults.DEFAULT_MODE) == ClockAlarmMode.WhenOff.ordinal();
	}
}
