package net.ixletro.android.tasker;

public class PrefNames
{
	public static final String PREFS = "net.ixletro.android.tasker.preferences";
	public static final String SETTINGS = "settings";
	public static final String UI_STATE = "uistate";
	public static final String CALL_RULES = "callrules";
	// folder on the SD card holding the icon folders
	public static final String ICON_DIR = "ixletro/icons";
	// name of the app's own icon pack, never offered in the icon pack list
	public static final String OWN_PACK = "Ixletro Icons";
}
