/*
 * Lets the user pick an icon from several sources and returns it as an icon bundle extra with
 * RESULT_OK, or RESULT_CANCELED if nothing is chosen. onCreate reads an options bitmask and either
 * opens one source directly or lists the enabled sources in a choice dialog. handleTypeSelect
 * matches the chosen label and either returns an icon at once, starts a sub-activity whose answer
 * onActivityResult handles, or runs a background task through TaskRunner. The static
 * currentIconPath and inputEditText carry the chosen pack or folder and the text-entry field from
 * selection to result handling.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelect extends MyActivity {
	/**
	 * Static, so shared by every instance; holds the icon pack package or icon folder path chosen
	 * last, which is read when request 1 returns.
	 */
	static String currentIconPath = null;
	static EditText inputEditText = null;

	/**
	 * Bitmask from the options extra, saved and restored when the activity is recreated.
	 */
	private int options;
	String selType = null;

	// images as file system paths, not content URIs
	boolean asFilePath;

	@Override
	public void onBackPressed() {
		// Back presses are ignored, so the activity ends only through its own finish calls.
		;
	}

	/**
	 * Builds an explicit intent for this activity in the caller's package; options is the bitmask
	 * that onCreate decodes.
	 */
	public static Intent createIntent(Context packageContext, int options) {
		Intent intent = new Intent();

		intent.putExtra("options", options);

		ComponentName compName = new ComponentName(packageContext.getPackageName(),
				ImageSelect.class.getName());

		intent.setComponent(compName);

		return intent;
	}

	/**
	 * Returns the .icn folder under the icon folder on the SD card after asking ensureNoMedia to
	 * set it up. Returns null when there is no SD card or the folder still does not exist.
	 */
	public static File getIconDir() {
		File sdCardDir = AppUtilities.getSdCardDir();
		if (sdCardDir != null) {
			File iconDir = new File(sdCardDir, PrefNames.ICON_DIR);

			File iconDirNoMedia = new File(iconDir, ".icn");
			AppUtilities.ensureNoMedia(iconDirNoMedia, true);
			if (iconDirNoMedia.exists())
				return iconDirNoMedia;
		}

		return null;
	}

	/**
	 * Reads the _data column for uri; onActivityResult falls back to the URI itself when this
	 * returns null.
	 */
	public static String getPathFromUri(ContentResolver cursorProvider, Uri uri) {
		return (String) AppUtilities.queryValue(cursorProvider, uri, "_data", String.class);
	}

	/**
	 * Returns null when there is no icon folder; otherwise returns the names of its subfolders,
	 * possibly an empty list. Samples is left out unless includeSamples is true.
	 */
	public static List<String> listIconDirs(boolean includeSamples, boolean deep) {
		List<String> list = null;

		File iconDir = getIconDir();
		if (iconDir != null) {
			File[] files = iconDir.listFiles();

			list = new ArrayList<String>();
			if (!AppUtilities.isEmpty(files))
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory() &&
							(includeSamples || !files[i].getName().equals("Samples")))
						list.add(files[i].getName());
				}
		}

		return list;
	}

	/**
	 * Reads back the bundle written by exitWithIcon; a missing intent or a null icon extra, as
	 * from the none choice, gives null.
	 */
	public static IconInfo getIconFromIntent(Intent taskDataIntent) {
		// returns null if none
		IconInfo iconInfo = null;

		if (taskDataIntent != null) {
			Bundle iconBundle = taskDataIntent.getBundleExtra("icon");
			if (iconBundle != null) {
				iconInfo = new IconInfo(new ArgsBundle(iconBundle));
			}
		}

		return iconInfo;
	}

	void showIpackIcons(String packageName, Bundle icons) {
		TaskRunner.create(new IpackIconsCallback(this, packageName), packageName, icons).execute(this);
	}

	/**
	 * Prevents a second finish call, as happens when onActivityResult finishes after exitWithIcon
	 * has already done so.
	 */
	final void finishSafely() {
		if (!isFinishing())
			finish();
	}

	/**
	 * Labels are compared against the same resource strings onCreate used to build the list, so
	 * the two must stay in step. Direct choices exit at once. App shortcut, image picker and pack
	 * download use request codes 4, 3 and 2. The two text-entry choices differ only in asFilePath.
	 */
	void handleTypeSelect(String selected) {
		Log.debug("IS", "handleTypeSelect: " + selected);

		if (selected.equals(ResourceHelper.getStrings(this, 93)[0]))
			startActivityForResult(AppSelect.createPickIntent(true, false, false, false, true, true, null, null), 4);
		else if (selected.equals(ResourceHelper.getString(this, 1121)))
			openImageChooser();
		else if (selected.equals(ResourceHelper.getStrings(this, 93)[1]))
			showDownloadDialog();
		else if (selected.equals(ResourceHelper.getString(this, 152))) {
			IconInfo icon = new IconInfo();
			icon.setUri(Uri.parse("ibuffer:"));
			exitWithIcon(icon);
		}
		else if (selected.equals(ResourceHelper.getString(this, 1880))) {
			asFilePath = false;
			inputEditText = new EditText(this);
			ImageRequest.showInputDialog(this, inputEditText, false);
		}
		else if (selected.equals(ResourceHelper.getString(this, 1856))) {
			asFilePath = true;
			inputEditText = new EditText(this);
			ImageRequest.showInputDialog(this, inputEditText, false);
		}
		else if (AppUtilities.indexOf(selected, IpackHelper.getIpackNames(getPackageManager())) != -1) {
			currentIconPath = IpackHelper.getIpackPackage(getPackageManager(), selected);
			final String packageName = currentIconPath;

			// ask the icon pack for its icon list
			sendOrderedBroadcast(
					new Intent("net.ixletro.android.ipack.actions.QUERY_ICONS")
							.setComponent(new ComponentName(packageName, packageName + ".IpackReceiver")),
					null, new IpackQueryReceiver(this, packageName), null, -1, null, null);
		}
		else if (selected.equals(ResourceHelper.getString(this, R.string.icon_download_item)))
			startActivityForResult(IpackHelper.getDownloadIntent(), 2);
		else if (selected.equals(ResourceHelper.getString(this, 1545)))
			exitWithIcon(null);
		else {
			// an icon directory
			File iconDir = getIconDir();
			// The folder is listed in the background by IconDirCallback; with no icon folder the
			// selection does nothing and the activity stays open.
			if (iconDir != null) {
				if (!(currentIconPath = new File(iconDir, selected).toString()).equals("")) {
					if (TextUtils.isEmpty(currentIconPath))
						Log.error("IS", "onPrepareDialog: iconSelectSubdur empty");
					else
						TaskRunner.create(new IconDirCallback(this), new File(currentIconPath)).execute(this);
				}
				else
					finishSafely();
			}
		}
	}

	/**
	 * From API 19 it uses OPEN_DOCUMENT with CATEGORY_OPENABLE, which lets onActivityResult
	 * persist read access; older versions use GET_CONTENT. Only local images are offered, and the
	 * result arrives as request 3.
	 */
	final void openImageChooser() {
		Intent intent;
		if (AppUtilities.getSdkVersion() < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
		} else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		}

		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

		intent.setType("image/*");

		Intent chooser = Intent.createChooser(intent, ResourceHelper.getString(this, 185));
		startActivityForResult(chooser, 3);
	}

	final void showDownloadDialog() {
		TaskRunner.create(new IconDownloadCallback(this)).execute(this);
	}

	/**
	 * Only layer 0 of the icon is returned; a null icon puts a null icon extra, which
	 * getIconFromIntent reads back as no icon.
	 */
	public final void exitWithIcon(IconInfo icon) {
		Log.debug("IS", "exitOK: have icon: " + (icon != null));

		final Intent taskDataIntent =
				new Intent().putExtra("icon", icon == null ? null : icon.getLayer(0).toBundle());

		setResult(RESULT_OK, taskDataIntent);
		finishSafely();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
		Log.debug("IS", "oar: req " + requestCode + " res: " + resultCode);

		// Results other than RESULT_OK skip every case. Every path ends in finishSafely, which
		// leaves RESULT_CANCELED unless exitWithIcon ran.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
				// Request 1 returns an icon name from a pack, which is paired with the package
				// saved in currentIconPath. If IpackHelper's count of installed packs differs from
				// the number of names found now, it triggers a requery.
				case 1:
					// ipack
					final String iconName = intentData.getStringExtra("net.ixletro.android.ipack.extras.ICON_NAME");
					if (iconName == null)
						Log.error("IS", "oar: null name from ipack");
					else {
						IconInfo iconInfo = new IconInfo();
						iconInfo.setIpackIcon(currentIconPath, iconName);
						exitWithIcon(iconInfo);
					}

					if (IpackHelper.getInstalledIpacks().length != IpackHelper.getIpackNames(getPackageManager()).length) {
						Log.debug("IS", "ipack list mismatch, requery");
						IpackHelper.requery(this, true);
					}

					break;
				case 3:
					// image selected from image file picker
					Uri imageUri = intentData.getData();

					Log.debug("IS", "URI: " + imageUri);
					if (imageUri == null)
						AppUtilities.showMessage(this, 1801);
					else {
						IconInfo icon = new IconInfo();

						// Below API 19 a file path is used when the provider gives one. From API
						// 19 the URI is kept, and read permission is persisted only if the picker
						// granted a persistable permission.
						if (AppUtilities.getSdkVersion() < 19) {
							String imagePath = getPathFromUri(getContentResolver(), imageUri);
							if (imagePath == null)
								icon.setUri(imageUri);
							else
								icon.setPath(imagePath);
						} else {
							icon.setUri(imageUri);

							final int flags = intentData.getFlags();
							if ((flags & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) > 0) {
								// Masking with the read flag persists read access only, even if
								// write access was also granted.
								UriPermissionHelper.persistPermission(getContentResolver(), imageUri, flags & Intent.FLAG_GRANT_READ_URI_PERMISSION);
								Log.debug("IS", "requested persistant uri permission for " + imageUri);
							} else {
								Log.warn("IS", "no grant to persist permissions for " + imageUri + ", will lose after reboot");
							}
						}

						exitWithIcon(icon);
					}

					break;
				case 4:
					// shortcut icon choose
					ShortcutIconBundle shortcutBundle =
							new ShortcutIconBundle(new ArgsBundle(intentData.getBundleExtra("ssc")));

					// The ssc bundle from the shortcut picker supplies a reference type and index,
					// which are stored in the icon.
					IconInfo icon = new IconInfo();
					icon.setRef(shortcutBundle.getRefType(), shortcutBundle.getRefIndex());
					exitWithIcon(icon);
					break;
				default:
					// Requests owned by ImageRequest fill inputEditText, and its text becomes a
					// URI, a file path when asFilePath is set. A failed request shows an error.
					// Empty text or a null URI ends with the cancelled result.
					if (ImageRequest.isOwnRequest(requestCode)) {
						if (ImageRequest.handleResult(requestCode, resultCode, intentData,
								getContentResolver(), inputEditText, 0, true)) {
							if (inputEditText != null) {
								String nameString = inputEditText.getText().toString();
								if (!TextUtils.isEmpty(nameString)) {
									Uri uri = ImageRequest.buildUri(this, nameString, asFilePath);
									if (uri != null) {
										IconInfo iconInfo = new IconInfo();
										iconInfo.setUri(uri);
										exitWithIcon(iconInfo);
									}
								}
							}
						} else
							AppUtilities.showError(this, 1080);
					}
					break;
			}

		finishSafely();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setResult(RESULT_CANCELED);

		// Dialogs open only on a fresh start; after recreation only options and selType are
		// restored.
		if (savedInstanceState == null) {
			options = getIntent().getIntExtra("options", 0);

			// Options with nothing set outside bit 4, including 0, go straight to the download
			// dialog, and options of exactly 0x10 open the image chooser. Example: 0x11 fails both
			// tests and lists the icon folders and the picture choice.
			if ((options & ~4) == 0)
				showDownloadDialog();
			else if ((options & ~0x10) == 0)
				openImageChooser();
			else {
				ChoiceDialog cd = ChoiceDialog.create(this, new TypeListCallback(this), 113);

				boolean first, second, download, picture, none, string, buffer, ipack, apps;

				apps = ((options & 1) > 0);
				first = ((options & 2) > 0);
				second = ((options & 4) > 0);
				download = ((options & 8) > 0);
				picture = ((options & 0x10) > 0);
				string = ((options & 0x40) > 0);
				buffer = ((options & 0x80) > 0);
				none = ((options & 0x20) > 0);
				ipack = ((options & 0x100) > 0);

				// Items are added in a fixed order whatever the bit values: the two entries of
				// array 93, text entry, buffer, picture, icon packs, icon folders, download, none.
				List<String> choices = new ArrayList<String>();
				if (first)
					choices.add(ResourceHelper.getStrings(this, 93)[0]);
				if (second)
					choices.add(ResourceHelper.getStrings(this, 93)[1]);
				if (string) {
					choices.add(ResourceHelper.getString(this, 1880));
					choices.add(ResourceHelper.getString(this, 1856));
				}
				if (buffer)
					choices.add(ResourceHelper.getString(this, 152));
				if (picture)
					choices.add(ResourceHelper.getString(this, 1121));
				// Two pack names are skipped, one of them PrefNames.OWN_PACK.
				if (ipack) {
					String[] ipackNames = IpackHelper.getIpackNames(getPackageManager());
					for (String ipackName : ipackNames)
						if (!ipackName.equals("Tasker Built-In") && !ipackName.equals(PrefNames.OWN_PACK))
							choices.add(ipackName);
				}
				// Bit 1 lists the subfolders of the icon folder, Samples included.
				if (apps) {
					List<String> appNames = listIconDirs(true, false);
					if (!AppUtilities.isEmpty(appNames))
						for (int i = 0; i < appNames.size(); i++)
							choices.add(appNames.get(i));
				}
				if (download)
					choices.add(ResourceHelper.getString(this, R.string.icon_download_item));
				if (none)
					choices.add(ResourceHelper.getString(this, 1545));
				cd.setItems(choices).show(this);
			}
		} else {
			options = savedInstanceState.getInt("options");
			if (savedInstanceState.containsKey("selType"))
				selType = savedInstanceState.getString("selType");
		}

		Log.debug("IS", "onCreate, icicle: " + (savedInstanceState != null) + " flags " + options + " selType: " + selType);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static field so it does not keep this instance's EditText after the activity
		// is destroyed.
		inputEditText = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("options", options);
		if (selType != null)
			outState.putString("selType", selType);
	}

}
