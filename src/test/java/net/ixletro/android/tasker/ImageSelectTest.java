/*
 * Drives the ImageSelect activity under Robolectric and checks which icon choices its list offers
 * for a given mask and which IconInfo each choice returns. Each test builds the activity with a
 * mask through start, reads the labels of the latest alert dialog with items, clicks one by its
 * label with pick, and decodes the finished activity's result intent with result. Some choices
 * fill their second dialog from a background thread, so awaitNewDialog polls for that dialog
 * before its items are read. Icons are compared by the serialized text of their first layer.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectTest
{
	/**
	 * The application context that every helper uses for strings, the package name and the package
	 * manager.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private ImageSelect start(int mask)
	{
		// setup takes the activity through create, start and resume, so its first dialog is
		// already showing when this returns.
		return Robolectric.buildActivity(ImageSelect.class, ImageSelect.createIntent(ctx, mask)).setup().get();
	}

	private static List<String> items()
	{
		// Reads whichever dialog is newest, so callers must first make sure that the dialog they
		// mean is the latest one.
		ListAdapter adapter = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			list.add(adapter.getItem(i).toString());
		return list;
	}

	private static void pick(String label)
	{
		// indexOf gives -1 for a missing label, and the assertion message names that label.
		int index = items().indexOf(label);
		assertTrue(label, index >= 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		// Idling the main looper runs the work that the click posted before the caller checks the
		// outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// a TaskRunner shows its dialog once its thread is done
	private static void awaitNewDialog(AlertDialog old) throws InterruptedException
	{
		// Polls at most 500 rounds of 10 ms, about five seconds, and idles the main looper each
		// round so that a result posted there can open the dialog; if no new dialog appears it
		// returns quietly, and the assertions that follow fail instead.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == old; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static IconInfo result(Activity a)
	{
		// A choice must both finish the activity and set RESULT_OK; the decoded icon can still be
		// null, as the s1545 choice shows.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return ImageSelect.getIconFromIntent(shadowOf(a).getResultIntent());
	}

	private String s(int id)
	{
		return ctx.getString(id);
	}

	private static String icon(Uri uri)
	{
		// Builds the expected serialization of an icon given only by a URI.
		IconInfo icon = new IconInfo();
		icon.setUri(uri);
		return of(icon);
	}

	private static String of(IconInfo i)
	{
		// Only layer 0 takes part in any comparison.
		return i.getLayer(0).serialize();
	}

	private File makeIconFolder() throws Exception
	{
		// External storage is marked mounted before the icon directory is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A subfolder named Mine shows up as a choice of its own; notes.txt is there to show that
		// only the png file is offered inside it.
		File dir = new File(ImageSelect.getIconDir(), "Mine");
		// mkdirs returns false when the folder already exists, so each test needs fresh storage.
		assertTrue(dir.mkdirs());
		assertTrue(new File(dir, "a.png").createNewFile());
		assertTrue(new File(dir, "notes.txt").createNewFile());
		return dir;
	}

	@Test
	public void listFollowsMask() throws Exception
	{
		makeIconFolder();
		String[] a93 = ctx.getResources().getStringArray(R.array.a93);

		// 0x1ff sets the nine low bits, and the list holds nine choices in this fixed order, with
		// the Mine folder among them.
		ImageSelect all = start(0x1ff);
		assertEquals(Arrays.asList(a93[0], a93[1], s(R.string.s1880), s(R.string.s1856), s(R.string.s152),
				s(R.string.s1121), "Mine", s(R.string.icon_download_item), s(R.string.s1545)), items());
		// Going back while the list is shown leaves the activity running.
		all.onBackPressed();
		assertFalse(all.isFinishing());

		// Mask 2 adds only the first a93 entry, and 0x20 and 0x80 add s152 and s1545, so the list
		// has three entries.
		start(0x20 | 0x80 | 2);
		assertEquals(Arrays.asList(a93[0], s(R.string.s152), s(R.string.s1545)), items());
	}

	@Test
	public void builtInIconsDialogReturnsDrawable() throws Exception
	{
		AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
		// Mask 4 fills the built-in icon list on a background thread, so the new dialog is
		// awaited.
		ImageSelect a = start(4);
		awaitNewDialog(old);
		pick("icon_accept");
		// The result is an android.resource URI that names the drawable by type and name; loading
		// it into an ImageView shows that it resolves to a bitmap.
		Uri uri = Uri.parse("android.resource://" + ctx.getPackageName() + "/drawable/icon_accept");
		assertEquals(icon(uri), of(result(a)));
		ImageView v = new ImageView(ctx);
		v.setImageURI(uri);
		assertTrue(v.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void iconFolderPickReturnsPath() throws Exception
	{
		File dir = makeIconFolder();
		// Mask 1 lists the icon folders; picking one opens that folder's files in a later dialog.
		ImageSelect a = start(1);
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		pick("Mine");
		awaitNewDialog(types);
		assertEquals(Arrays.asList("a.png"), items());
		pick("a.png");

		IconInfo expected = new IconInfo();
		// A folder icon is stored as a file path, not as a URI.
		expected.setPath(new File(dir, "a.png").getPath());
		assertEquals(of(expected), of(result(a)));
	}

	// the pack answers the ordered query with its icons in the result extras
	@Test
	public void iconPackPickReturnsPackIcon() throws Exception
	{
		// The package manager reports this fake pack for the query action, and its label Pack is
		// what the list shows.
		ResolveInfo pack = new ResolveInfo();
		pack.nonLocalizedLabel = "Pack";
		pack.activityInfo = new ActivityInfo();
		pack.activityInfo.packageName = "p";
		pack.activityInfo.name = "p.IpackReceiver";
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(IpackHelper.ACTION_QUERY_ICONS), pack);
		ctx.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context c, Intent i)
			{
				getResultExtras(true).putInt("sun", 1);
				getResultExtras(true).putInt("moon", 2);
			}
		}, new IntentFilter(IpackHelper.ACTION_QUERY_ICONS), Context.RECEIVER_EXPORTED);

		ImageSelect a = start(0x100);
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		pick("Pack");
		awaitNewDialog(types);
		// The list shows moon before sun, the reverse of the order in which the receiver added
		// them.
		assertEquals(Arrays.asList("moon", "sun"), items());
		pick("sun");

		IconInfo expected = new IconInfo();
		// The result records the pack's package and the icon's name.
		expected.setIpackIcon("p", "sun");
		assertEquals(of(expected), of(result(a)));
	}

	@Test
	public void pictureReturnsUriAndKeepsPermission()
	{
		// Mask 0x10 starts a chooser at once with request code 3 and shows no list.
		ImageSelect a = start(0x10);
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(3, request.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());

		Uri uri = Uri.parse("content://images/1");
		// The reply carries read and persistable grant flags; the last assertion shows that the
		// activity persisted the grant for that URI.
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
		assertEquals(icon(uri), of(result(a)));
		assertEquals(uri, a.getContentResolver().getPersistedUriPermissions().get(0).getUri());
	}

	@Test
	public void bufferNoneAndTypedChoices()
	{
		// s152 returns the fixed URI ibuffer:.
		ImageSelect a = start(0x20 | 0x80);
		pick(s(R.string.s152));
		assertEquals(icon(Uri.parse("ibuffer:")), of(result(a)));

		a = start(0x20 | 0x80);
		// s1545 finishes with RESULT_OK but with no icon, so getIconFromIntent gives null.
		pick(s(R.string.s1545));
		assertNull(result(a));

		a = start(0x40);
		// s1880 opens a text input; the test fills the static inputEditText and presses the
		// positive button, and the text comes back unchanged as the icon URI.
		pick(s(R.string.s1880));
		ImageSelect.inputEditText.setText("content://icons/7");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(icon(Uri.parse("content://icons/7")), of(result(a)));

		a = start(0x40);
		pick(s(R.string.s1856));
		// s1856 takes a file path and returns it as a file URI.
		ImageSelect.inputEditText.setText("/sdcard/i.png");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(icon(Uri.fromFile(new File("/sdcard/i.png"))), of(result(a)));

		// a cancelled input ends the screen without an icon
		a = start(0x40);
		pick(s(R.string.s1880));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void applicationIconComesFromAppSelect()
	{
		// Choosing the a93 entry hands off to AppSelect with request code 4.
		ImageSelect a = start(2);
		pick(ctx.getResources().getStringArray(R.array.a93)[0]);
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(4, request.requestCode);

		AppSelect apps = Robolectric.buildActivity(AppSelect.class, request.intent).setup().get();
		// AppSelect's list is the first child of its content view.
		ListView list = (ListView) ((android.view.ViewGroup) apps.findViewById(android.R.id.content)).getChildAt(0);
		int index = -1;
		// Finds the row labelled with this app's own name; index stays -1 if there is none.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).equals(s(R.string.app_name)))
				index = i;
		list.performItemClick(null, index, index);
		assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());

		// AppSelect's own result intent is fed back, and ImageSelect turns it into a TYPE_APP
		// reference of the form package/class.
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(apps).getResultIntent());
		IconInfo expected = new IconInfo();
		expected.setRef(ShortcutIconBundle.TYPE_APP, ctx.getPackageName() + "/" + Settings.class.getName());
		assertEquals(of(expected), of(result(a)));
	}
}
