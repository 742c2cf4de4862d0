/*
 * Robolectric tests of HTMLView, the guide viewer. With no copy in getUserGuideDir("en"), it asks
 * whether to read online this time, read online from now on, or download. A downloaded zip is
 * unpacked into that folder, and searchDocs scans the folder's pages. The DocStyle passed in "sty"
 * decides the menu, and the web view keeps guide links but hands other links to a browser.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HTMLViewTest
{
	/**
	 * Online pages load as this base plus the relative "url" extra, such as ONLINE + "index.html".
	 */
	private static final String ONLINE = "https://userguide.example/userguide/en/";
	private File dir;

	@Before
	public void setUp()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = HTMLView.getUserGuideDir("en");
	}

	private static ActivityController<HTMLView> start(DocStyle style)
	{
		// The DocStyle travels as its ordinal in "sty".
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HTMLView.class)
				.putExtra("url", "index.html").putExtra("sty", style.ordinal());
		return Robolectric.buildActivity(HTMLView.class, i).setup();
	}

	private static WebView web(Activity a)
	{
		return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String loaded(Activity a)
	{
		// The URL last passed to the web view's loadUrl.
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	private static void write(File f, String text) throws IOException
	{
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
	}

	@Test
	public void missingPageOffersOnlineChoicesAndKeepsUrlOnRestore()
	{
		ActivityController<HTMLView> c = start(DocStyle.Inform);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// With no guide on the device, a three-item dialog appears; item 0 opens the page online
		// just once.
		assertEquals(3, d.getListView().getCount());
		shadowOf(d).clickOnItem(0);
		assertEquals(ONLINE + "index.html", loaded(c.get()));

		// Recreating keeps the same dialog instance and the loaded URL, and the "avo" preference
		// stays false.
		c.recreate();
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(ONLINE + "index.html", loaded(c.get()));
		assertFalse(AppUtilities.getPrefs(c.get()).getBoolean("avo", false));

		HTMLView v = start(DocStyle.Inform).get();
		// Item 1 also opens the page online, and it stores "avo" as true.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(ONLINE + "index.html", loaded(v));
		assertTrue(AppUtilities.getPrefs(v).getBoolean("avo", false));

		// Always online: no more asking.
		d = ShadowAlertDialog.getLatestAlertDialog();
		v = start(DocStyle.Inform).get();
		// With "avo" set, a new view asks nothing: the latest dialog is still the old one, and the
		// page loads online at once.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(ONLINE + "index.html", loaded(v));
	}

	private static File download(HTMLView v)
	{
		// Item 2 queues one DownloadManager request and shows the progress dialog; the request's
		// destination file is returned.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		DownloadManager dm = (DownloadManager) v.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertTrue(v.progressDialog.isShowing());
		return new File(shadowOf(shadowOf(dm).getRequest(0)).getDestination().getPath());
	}

	@Test
	public void downloadedZipIsUnpackedAndPageShownFromFolder() throws IOException
	{
		HTMLView v = start(DocStyle.Inform).get();
		File zip = download(v);
		// The zip goes into the guide folder as "en.English.zip", and the guide is not available
		// while only the zip is there.
		assertEquals(new File(dir, "en.English.zip"), zip);
		assertFalse(HTMLView.isDocAvailable(v));

		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			// Besides index.html, the zip holds an "English" entry, the same file
			// copyOnDeviceLoadsAndMenuFollowsStyle writes next to index.html.
			out.putNextEntry(new ZipEntry("index.html"));
			out.write("<html>guide</html>".getBytes());
			out.putNextEntry(new ZipEntry("English"));
			out.write("1".getBytes());
		}
		// Idling the main looper delivers the completion broadcast; the view then unpacks the zip,
		// deletes it, loads the page from the folder and drops both its receiver and its progress
		// dialog.
		v.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();

		File page = new File(dir, "index.html");
		assertEquals("<html>guide</html>", new String(Files.readAllBytes(page.toPath())));
		assertFalse(zip.exists());
		assertTrue(HTMLView.isDocAvailable(v));
		assertEquals("file:///" + page, loaded(v));
		assertNull(v.receiver);
		assertNull(v.progressDialog);
	}

	@Test
	public void cancelledDownloadShowsPageOnline() throws IOException
	{
		HTMLView v = start(DocStyle.Inform).get();
		download(v);
		// Cancelling the progress dialog drops the receiver and falls back to the online page.
		v.progressDialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(v.receiver);
		assertEquals(ONLINE + "index.html", loaded(v));

		// a page delivered under the zip's name is no guide
		v = start(DocStyle.Inform).get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		write(new File(dir, "en.English.zip"), "<html>not found</html>");
		v.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ONLINE + "index.html", loaded(v));
	}

	@Test
	public void searchGivesTitledPagesWithExcerpts() throws IOException
	{
		// a.html is titled by its <title> and b.html by its <h1>; c.html has no match and
		// notes.txt is not an .html page, so two results.
		write(new File(dir, "a.html"), "<html><head><title>Variables</title></head>\n<body>\n"
				+ "Set wifi <IMG src=\"w.png\"/>here\n<p>end</p>\n</body>\n");
		write(new File(dir, "b.html"), "<h1>Networks</h1>\none\nwifi on\nwifi off\n");
		write(new File(dir, "c.html"), "<h1>Other</h1>\nnothing\n");
		write(new File(dir, "notes.txt"), "wifi\n");

		List<SearchResult> found = new ArrayList<SearchResult>();
		HTMLView.searchDocs(RuntimeEnvironment.getApplication(), new LineFilter()
		{
			public boolean accept(String line)
			{
				return line.contains("wifi");
			}
		}, null, DocCategory.UserGuide, found);

		assertEquals(2, found.size());
		// Sorted by title, so the checks don't depend on the order in which the folder is scanned.
		found.sort((x, y) -> x.title.compareTo(y.title));
		SearchResult b = found.get(0), a = found.get(1);
		assertEquals("Networks", b.title);
		assertEquals(1, b.children.size());
		assertEquals("Line 5", b.children.get(0).title);
		// An excerpt is the matching lines with one line of context on either side, and
		// neighbouring matches share one excerpt: b.html's "wifi on" and "wifi off" give one child
		// that starts at "one" and ends at the end of the file.
		assertEquals("one\nwifi on\nwifi off", b.children.get(0).text);
		assertEquals("Variables", a.title);
		assertEquals("a.html", a.file);
		assertEquals("Line 4", a.children.get(0).title);
		// The <IMG .../> tag is cut out of the matched line, giving "Set wifi here", while the
		// context lines "<body>" and "<p>end</p>" are kept as they are.
		assertEquals("<body>\nSet wifi here\n<p>end</p>", a.children.get(0).text);
	}

	@Test
	public void copyOnDeviceLoadsAndMenuFollowsStyle() throws IOException
	{
		write(new File(dir, "index.html"), "<html>x</html>");
		write(new File(dir, "English"), "1");

		HTMLView v = start(DocStyle.Inform).get();
		// With index.html and the "English" file present, no dialog shows and the page loads from
		// the folder.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("file:///" + new File(dir, "index.html"), loaded(v));
		RoboMenu m = new RoboMenu(v);
		// Inform shows neither item 3 nor item 0, Confirm shows both, and InformWithAccept shows
		// only 3; the one menu is reused, so the item 0 added for Confirm must be gone after
		// InformWithAccept's prepare.
		v.onPrepareOptionsMenu(m);
		assertNull(m.findItem(3));
		assertNull(m.findItem(0));

		v = start(DocStyle.Confirm).get();
		v.onPrepareOptionsMenu(m);
		assertNotNull(m.findItem(3));
		assertNotNull(m.findItem(0));

		v = start(DocStyle.InformWithAccept).get();
		v.onPrepareOptionsMenu(m);
		assertNotNull(m.findItem(3));
		assertNull(m.findItem(0));
		// Item 3 ends the view with RESULT_OK.
		v.onOptionsItemSelected(new RoboMenuItem(3));
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		assertTrue(v.isFinishing());
	}

	@Test
	public void guideLinksStayOthersOpenInBrowser()
	{
		HTMLView v = start(DocStyle.Inform).get();
		WebView w = web(v);
		android.webkit.WebViewClient client = shadowOf(w).getWebViewClient();

		// Local file pages and online guide pages stay in the web view and start no activity.
		assertFalse(client.shouldOverrideUrlLoading(w, "file:///sdcard/a.html"));
		assertFalse(client.shouldOverrideUrlLoading(w, ONLINE + "b.html"));
		assertNull(shadowOf(v).getNextStartedActivity());

		// Any other URL is taken over and opened by an ACTION_VIEW intent that carries it.
		assertTrue(client.shouldOverrideUrlLoading(w, "https://example.org/x"));
		Intent i = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://example.org/x", i.getDataString());
	}
}
