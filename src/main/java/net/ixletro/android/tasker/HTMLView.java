/*
 * Shows user-guide pages in a WebView and manages the local copy of the guide. launch starts the
 * activity with a page name and a DocStyle. onCreate turns that name into a bundled asset, a file
 * in the user-guide folder on external storage, or an online page. When the local copy is missing
 * it asks the user through a choice dialog, whose answer arrives in handleDownloadChoice. A
 * download registers a DocDownloadReceiver and shows a progress dialog, both held in fields that
 * releaseResources clears on pause. searchDocs works without the activity: it scans the local HTML
 * files line by line and builds SearchResult trees of matching excerpts.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLView extends MyActivity {

	/**
	 * Captures the text of the first TITLE or heading element on a line, dropping an optional
	 * leading prefix and the spaces after it; searchDocs compiles it case-insensitively, so
	 * lowercase tags match too.
	 */
	private static String titlePattern = "<(?:TITLE|H\\d)>(?:Tasker:\\s*)?(.*)</(?:TITLE|H\\d)>";

	/**
	 * The receiver and progress dialog exist only while a download started from
	 * handleDownloadChoice is pending; releaseResources unregisters and dismisses them.
	 */
	BroadcastReceiver receiver = null;
	ProgressDialog progressDialog = null;
	private WebView webView;

	/**
	 * URL last given to the WebView, saved and restored under the key url when the activity is
	 * recreated.
	 */
	String currentUrl;

	private DocStyle docStyle;

	/**
	 * Page name waiting on the user's answer to the download dialog; handleDownloadChoice loads it
	 * once a choice is made.
	 */
	String pendingDoc;

	/**
	 * Each field is checked and then nulled, so repeated calls neither unregister the same
	 * receiver twice nor dismiss a dialog twice.
	 */
	final void releaseResources() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Indeterminate dialog that the user can cancel; handleDownloadChoice attaches a cancel
	 * listener to it.
	 */
	public static ProgressDialog createProgressDialog(Activity activity) {
		ProgressDialog progressDialog = ProgressDialog.show(activity,
				ResourceHelper.getString(activity, 937),
				ResourceHelper.getString(activity, 585),
				true);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	/**
	 * Returns the language folder under userguide in the data directory, or null when there is no
	 * SD card; the folder is not created here, and callers use ensureDir.
	 */
	public static File getUserGuideDir(String langShort) {
		File dir = null;

		if (AppUtilities.getSdCardDir() == null)
			Log.debug("HV", "no SD card");
		else {
			final File userGuideDir = new File(AppUtilities.getTaskerDataDir(), "userguide");
			dir = new File(userGuideDir, langShort);
		}
		return dir;
	}

	/**
	 * langSelected indexes the languages_short array directly, so it must lie within its bounds.
	 */
	public static String getLanguageShort(Resources resources, int langSelected) {
		String [] langsShort = ResourceHelper.getStrings(resources, R.array.languages_short);

		return langsShort[langSelected];
	}

	/**
	 * Takes the name at the index langShort has in the short-code list, so langShort must be
	 * present and both arrays must line up by index.
	 */
	public static String getLanguageName(Resources resources, String langShort) {
		String [] langs = ResourceHelper.getStrings(resources, 44);

		return langs[indexOfLanguage(resources, langShort)];
	}

	/**
	 * Online pages and the zip archive share this base, with the language code as the folder;
	 * downloadDoc passes zip as fileName and appends the archive name.
	 */
	static String buildDocUrl(String langShort, String fileName) {
		return "https://userguide.example/userguide/" + langShort + "/" + fileName;
	}

	/**
	 * The DocStyle travels as its ordinal under sty, and onCreate maps it back through values(),
	 * so the enum order fixes the meaning of the value.
	 */
	public static void launch(Activity activity, String url, int requestCode, DocStyle ds) {
		Intent intent =
				new Intent(activity, HTMLView.class)
				.putExtra("url", url)
				.putExtra("sty", ds.ordinal());

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Adds to sr one SearchResult per file with at least one matching line, carrying category c,
	 * the page title and the file name (prefixed by subDir when given), with FileExcerpt children.
	 * Files come from the current language folder, or its subDir, filtered by DocFileFilter. A
	 * read error ends that file's scan, but excerpts already built are still added.
	 */
	public static void searchDocs(Context context, LineFilter lf, String subDir, DocCategory c,
															  List<SearchResult> sr) {
		Pattern pattern = Pattern.compile(titlePattern, Pattern.CASE_INSENSITIVE);

		final String requires = ResourceHelper.getString(context, 911);

		final SharedPreferences prefs = AppUtilities.getPrefs(context);

		File srcDir = getUserGuideDir(LangUtil.getLang(prefs));

		if (subDir != null && srcDir != null)
			srcDir = new File(srcDir, subDir);

		if (srcDir == null)
			Log.warn("HV", "search: no lang dir");
		else {
			File [] matchingFiles = srcDir.listFiles(new DocFileFilter());

			if (AppUtilities.isEmpty(matchingFiles))
				Log.warn("HV", "search: no files found in " + srcDir);
			else
				for (File matchingFile : matchingFiles) {
					BufferedReader br = null;

					SearchResult result = null, entry;
					StringBuilder sb = null;
					String title;

					String path = matchingFile.getName();

					final String fileDisplayName = subDir == null ? path : (subDir + File.separator + path);

					title = path; // in case no header found

					try {
						br = new BufferedReader(new FileReader(matchingFile));

						String line;
						// Counts from 1 and still holds the number of the line being read when an
						// excerpt closes.
						int lineNum = 1;
						String prevLine = null;

						boolean foundHeader = false;
						while ((line = br.readLine()) != null) {

							Matcher matcher;

							// Only the first title match counts; if an excerpt closes before a
							// title is found, the result keeps the file name as its title.
							if (line != null && !foundHeader) {
								matcher = pattern.matcher(line);
								if (matcher.find()) {
									foundHeader = true;
									title = matcher.group(1);
								}
							}

							if (line != null && lf.accept(line)) {
								if (sb == null) {
									sb = new StringBuilder();
									if (prevLine != null)
										sb.append(prevLine).append('\n');
								}
								else
									sb.append('\n');
								sb.append(line);
							} else if (sb != null) {
								if (line != null)
									sb.append('\n').append(line);

								if (result == null)
									result = new SearchResult(c, title, false, fileDisplayName);

								entry = new SearchResult(DocCategory.FileExcerpt, requires + " " + lineNum, false, fileDisplayName);
								// Strips self-closing IMG tags from the excerpt text; the match is
								// case-sensitive.
								entry.text = sb.toString().replaceAll("<IMG.*?/>", "");
								result.addChild(entry);
								sb = null;
							}

							lineNum++;
							prevLine = line;
						}

						// Closes an excerpt still open at end of file; lineNum is then one past
						// the last line.
						if (sb != null) {
							if (result == null)
								result = new SearchResult(c, title, false, fileDisplayName);
							entry = new SearchResult(DocCategory.FileExcerpt, requires + " " + lineNum, false, fileDisplayName);
							entry.text = sb.toString().replaceAll("<IMG.*?/>", "");
							result.addChild(entry);
						}

					} catch (FileNotFoundException fnfe) {
						Log.debug("HV", "search: " + matchingFile, fnfe);
					} catch (IOException ioe) {
						Log.debug("HV", "search: " + matchingFile, ioe);
					} finally {
						if (br != null)
							AppUtilities.closeQuietly(br);
					}
					if (result != null)
						sr.add(result);
				}
		}
	}

	// choice 2: download the user guide, 1: always view online from now on, else view online this time
	void handleDownloadChoice(int choice) {
		// Choice 2 downloads the zip and falls back to the online page if downloadDoc cannot set
		// up the folder. Any other choice loads the online page, and choice 1 also stores avo so
		// that onCreate goes online without asking next time.
		final SharedPreferences prefs = getSharedPreferences(PrefNames.PREFS, 0);
		final String docLang = LangUtil.getLang(prefs);

		if (choice == 2) {
			final File theUserGuideDir = getUserGuideDir(docLang);

			// Clears any earlier receiver and dialog before registering a new receiver, so a
			// repeated choice never leaves two registered; the receiver is in place before the
			// download is started.
			releaseResources();
			receiver = new DocDownloadReceiver(this, theUserGuideDir, docLang);
			registerReceiver(receiver, TaskerIntent.createFilter(ResourceHelper.getString(this, 937)));

			if (downloadDoc(this, docLang)) {
				// A dialog left over from an earlier download is reused rather than stacked.
				if (progressDialog == null) {
					progressDialog = createProgressDialog(this);
					progressDialog.setOnCancelListener(new DownloadCancelListener(this));
				}
			}
			else
				showDoc(docLang, pendingDoc);
		}
		else {
			if (choice == 1)
				prefs.edit().putBoolean("avo", true).commit();
			showDoc(docLang, pendingDoc);
		}
	}

	void openInBrowser(String url) {
		Uri uri = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Returns true only after handing the download to AppUtilities.startDownload. It returns false
	 * after showing a message when there is no SD card or the folder cannot be created. The
	 * archive is named code.languageName.zip, so code xx with name Name gives xx.Name.zip, saved
	 * in the language folder.
	 */
	public static boolean downloadDoc(Activity activity, String docLang) {
		boolean isAvailable = false;

		final File theUserGuideDir = getUserGuideDir(docLang);
		if (theUserGuideDir == null)
			AppUtilities.showMessage(activity, 1371, theUserGuideDir);
		else if (!AppUtilities.ensureDir(theUserGuideDir))
			AppUtilities.showMessage(activity, 788, theUserGuideDir);
		else {
			// download zip of user guide and save

			final String zipName = docLang + "." + getLanguageName(activity.getResources(), docLang) + ".zip";

			final Uri uri = Uri.parse(buildDocUrl(docLang, "zip") + "/" + zipName);
			final File target = new File(theUserGuideDir, zipName);
			AppUtilities.startDownload(activity,
					ResourceHelper.getString(activity, 937),
					uri,
					target,
					"application/zip",
					null);

			isAvailable = true;
		}
		return isAvailable;
	}

	/**
	 * The guide counts as present when a file named after the language name exists in the language
	 * folder. A language name starting with XXX counts as present without any file check. The
	 * method is synchronized on the class.
	 */
	public static synchronized boolean isDocAvailable(Context context) {
		boolean isAvailable = false;
		final String docLang = LangUtil.getLang(AppUtilities.getPrefs(context));
		final File theUserGuideDir = getUserGuideDir(docLang);
		if (theUserGuideDir != null) {
			final String versionFileName = getLanguageName(context.getResources(), docLang);
			if (versionFileName.startsWith("XXX"))
				isAvailable = true;
			else {
				final File versionFile = new File(theUserGuideDir, versionFileName);
				if (versionFile.exists())
					isAvailable = true;
			}
		}
		return isAvailable;
	}

	public static int indexOfLanguage(Resources resources, String language) {
		return AppUtilities.indexOf(language, ResourceHelper.getStrings(resources, R.array.languages_short));
	}

	public static void openInform(Activity activity, String informName) {
		launch(activity, informName, -1, DocStyle.Inform);
	}

	/**
	 * A null page means nothing to load yet, as when onCreate is waiting on the download dialog;
	 * the encoding is set before each load.
	 */
	final void loadUrl(String pageToLoad) {
		if (pageToLoad != null) {
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			webView.loadUrl(pageToLoad);
		}
	}

	private void showDoc(String langShort, String docFileName) {
		currentUrl = buildDocUrl(langShort, docFileName);
		loadUrl(currentUrl);
	}

	/**
	 * Checks the language asset folder first, then the asset root, and returns an android_asset
	 * URL or null. An IOException while listing also yields null, so onCreate goes on to the
	 * external copy.
	 */
	private String findAssetDoc(final String langShort, final String fileName) {
		String assetDoc = null;

		final AssetManager am = getResources().getAssets();
		try {
			String [] checkFiles;
			checkFiles = am.list(langShort);
			if (AppUtilities.indexOf(fileName, checkFiles) != -1)
				assetDoc = "file:///android_asset/" + langShort + "/" + fileName;
			else {
				checkFiles = am.list("");
				if (AppUtilities.indexOf(fileName, checkFiles) != -1)
					assetDoc = "file:///android_asset/" + fileName;
			}
		} catch (IOException e) {
			Log.error("HV", "checkShowDoc", e);
		}
		return assetDoc;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preset to cancelled, so any exit other than the OK item or home reports RESULT_CANCELED.
		setResult(RESULT_CANCELED, null);

		final Intent intent = getIntent();
		// A missing sty extra defaults to Inform; the ordinal is used as an array index.
		docStyle = DocStyle.values()[intent.getIntExtra("sty", DocStyle.Inform.ordinal())];

		// If constructing the WebView throws AndroidRuntimeException, a toast is shown and the
		// activity finishes with no content.
		try {
			webView = new WebView(this);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setWebViewClient(new DocWebViewClient(this, this));
		}
		catch (AndroidRuntimeException are) {
			Log.error("HV", "onCreate", are);
			AppUtilities.showToast(this, "Android internal error, try updating Android WebView");
			webView = null;
		}

		if (webView == null)
			finish();
		else {
			setContentView(webView);

			// InformWithAccept shows the home icon and title with the home button disabled; other
			// styles disable home through MenuHelper.
			if (docStyle == DocStyle.InformWithAccept) {
				ActionBar actionBar = getActionBar();
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				actionBar.setHomeButtonEnabled(false);
				final int options = ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
				actionBar.setDisplayOptions(options);
			}
			else
				MenuHelper.setHomeEnabled(this, false);

			final String docName = intent.getStringExtra("url");

			// After recreation the saved URL is reloaded as it is, skipping the lookup and the
			// dialog.
			if (savedInstanceState != null) {
				currentUrl = savedInstanceState.getString("url");
			}
			else {
				final SharedPreferences prefs = getSharedPreferences(PrefNames.PREFS, 0);
				final String docLang = LangUtil.getLang(prefs);

				// first, check for local doc
				currentUrl = findAssetDoc(docLang, docName);

				if (currentUrl == null) {
					// no local doc
					final File theUserGuideDir = getUserGuideDir(docLang);
					if (theUserGuideDir == null)
						currentUrl = buildDocUrl(docLang, docName);
					else {
						AppUtilities.ensureDir(theUserGuideDir);
						File sdDoc = new File(theUserGuideDir, docName);
						final File versionFile = new File(theUserGuideDir, getLanguageName(getResources(), docLang));

						Log.debug("HV", "docfile: " + sdDoc.toString());
						Log.debug("HV", "versionfile: " + versionFile.toString());

						// The local file is used only when it exists and either the version file
						// exists or the device is online. Otherwise the page comes from online
						// when avo is set. If avo is not set, the download dialog is shown and
						// currentUrl stays null until handleDownloadChoice.
						if ((!versionFile.exists() && !AppUtilities.isOnline()) || !sdDoc.exists()) {
							if (prefs.getBoolean("avo", false))
								currentUrl = buildDocUrl(docLang, docName);
							else {
								pendingDoc = docName;
								ChoiceDialog.create(this, new DocDownloadCallback(this), 1845).setItems(ResourceHelper.getStrings(this, 3)).show(this);
							}
						}
						else
							currentUrl = "file:///" + sdDoc.toString();
					}
				}
			}
			loadUrl(currentUrl);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Fields are dropped without unregistering, because onPause has already run
		// releaseResources.
		progressDialog = null;
		receiver = null;
		System.gc();
	}

	@Override
	public void onDetachedFromWindow() {
		// Hands the WebView to detachWebView for teardown and drops the reference.
		if (webView != null) {
			detachWebView(webView, true);
			webView = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items 1 and 2 move through WebView history. Item 3 and home finish with RESULT_OK, and
		// item 0 finishes with the preset cancel result. The ids match those added in
		// onPrepareOptionsMenu.
		int itemId = item.getItemId();

		switch (itemId) {
		case 1:
			webView.goBack();
			break;
		case 2:
			webView.goForward();
			break;
		case 3:
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
		case 0:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		releaseResources();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Rebuilt on each preparation so back and forward reflect the current history. Every style
		// except Inform gets the OK item. Confirm gets item 0 in place of navigation; other styles
		// get back and forward only when the WebView can move that way.
		menu.clear();

		if (docStyle != DocStyle.Inform)
			MenuHelper.addItem(this, 3, menu, R.string.button_label_ok, R.attr.iconAcceptAB);

		if (docStyle == DocStyle.Confirm)
			MenuHelper.addItem(this, 0, menu);
		else {
			if (webView.canGoBack())
				MenuHelper.addNavItem(this, 1, menu);

			if (webView.canGoForward())
				MenuHelper.addItem(this, 2, menu, R.string.button_label_forward, R.attr.iconForwardAB);
		}

		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

	    outState.putString("url", currentUrl);
	}

}
