/*
 * Feeds platform callbacks to the app's notification listener service, phone state listener,
 * utterance listener, custom views and bound service, and checks what each passes on. Messages
 * sent to handler are recorded in msgs as what and arg1 pairs once the main looper is idled. The
 * notification tests write a profile and task pair to storage with saveProfile, then inspect the
 * ProxyTransparent start that each event causes through proxyStart, which also reports the proxy
 * finished before the next event.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.CellSignalStrength;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class ListenersTest
{
	private final Application ctx = RuntimeEnvironment.getApplication();
	/**
	 * One entry per handled message, in the order of arrival.
	 */
	private final List<int[]> msgs = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message m)
		{
			msgs.add(new int[] {m.what, m.arg1});
		}
	};

	private static StatusBarNotification sbn(int id)
	{
		// Each call gives a notification from the same package with tag "tag" and the given id, so
		// equal ids stand for the same notification.
		return new StatusBarNotification("com.example", "com.example", id, "tag", 1, 1, new Notification(), Process.myUserHandle(), null, 0);
	}

	// profile and task n (priority n) in one text
	private static void saveProfile(int n, String event) throws Exception
	{
		Bundle act = new Bundle(), b = new Bundle();
		act.putInt("code", 810);
		b.putBundle("act0", act);
		b.putInt("id", n);
		b.putInt("pri", n);
		b.putInt("tid", n);
		b.putString("event", event);
		// The same text goes into both the task and the profile folder as n.xml, so profile n
		// names task n and its priority is n.
		for (File dir : new File[] {Task.getDirectory(), Profile.getDirectory()})
		{
			dir.mkdirs();
			Files.writeString(new File(dir, n + ".xml").toPath(), new ArgsBundle(b).serialize());
		}
	}

	// the proxy's task priority and the event's "new" and "title" as the task's variables; the proxy then reports back
	private String proxyStart()
	{
		// Must follow exactly one event; it takes the next started activity and asserts that it is
		// the proxy.
		Intent i = shadowOf(ctx).getNextStartedActivity();
		assertEquals(ProxyTransparent.class.getName(), i.getComponent().getClassName());
		// Reports the proxy finished so that the next event's task can start.
		ExecuteService.proxyFinished(null);
		Bundle vars = i.getBundleExtra("lvars");
		// Missing values show as -1 or null, so a removal event reads like "2 null tag".
		return i.getIntExtra("pri", -1) + " " + vars.getString("%new") + " " + vars.getString("%title");
	}

	@Test
	public void notificationsRunTheirProfiles() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		saveProfile(1, NotificationBridge.ACTION_POSTED);
		saveProfile(2, NotificationBridge.ACTION_REMOVED);
		NotificationListenerService nls = Robolectric.buildService(NotificationListenerService.class).create().get();
		// A first post of id 12 sets %new to true, a repost of the same id sets it to false, and
		// removal runs profile 2 with no %new.
		nls.onNotificationPosted(sbn(12));
		assertEquals("1 true tag", proxyStart());
		nls.onNotificationPosted(sbn(12)); // an update
		assertEquals("1 false tag", proxyStart());
		nls.onNotificationRemoved(sbn(12));
		assertEquals("2 null tag", proxyStart());
		Notification inbox = new Notification.Builder(ctx, "c").setStyle(new Notification.InboxStyle().addLine("one").addLine("two")).build();
		nls.onNotificationPosted(new StatusBarNotification("com.example", "com.example", 14, "tag", 1, 1, inbox, Process.myUserHandle(), null, 0));
		// peek leaves the start in place for proxyStart to take; the inbox lines are joined with a
		// newline.
		assertEquals("one\ntwo", shadowOf(ctx).peekNextStartedActivity().getBundleExtra("lvars").getString("%bigtext"));
		proxyStart();

		// With monitoring disabled, neither a post nor a removal starts any activity.
		MonitorService.setEnabled(ctx, false);
		nls.onNotificationPosted(sbn(13));
		nls.onNotificationRemoved(sbn(13));
		assertNull(shadowOf(ctx).getNextStartedActivity());
	}

	@Test
	public void connectionAndFilterChanges()
	{
		NotificationListenerService nls = Robolectric.buildService(NotificationListenerService.class).create().get();
		// The rebind count is read first, so only this disconnect's request is counted.
		int rebinds = ShadowNotificationListenerService.getRebindRequestCount();
		nls.onListenerDisconnected();
		assertEquals(rebinds + 1, ShadowNotificationListenerService.getRebindRequestCount());

		// Each request is followed by the matching change callback; the last broadcast goes only
		// to this package and carries the previous filter 2 and the new filter 3.
		nls.interfaceRequestInterruptFilter(2);
		nls.onInterruptionFilterChanged(2);
		nls.interfaceRequestInterruptFilter(3);
		nls.onInterruptionFilterChanged(3);
		assertEquals(3, nls.interfaceGetCurrentInterruptFilter());
		List<Intent> sent = shadowOf(ctx).getBroadcastIntents();
		Intent changed = sent.get(sent.size() - 1);
		assertEquals(ctx.getPackageName(), changed.getPackage());
		assertEquals(2, changed.getIntExtra("last", 0));
		assertEquals(3, changed.getIntExtra("new", 0));
	}

	@Test
	public void phoneStateReachesHandler()
	{
		// newCellApi makes getInstance return the newer listener type, which the cast below relies
		// on.
		AppUtilities.getPrefs(ctx).edit().putBoolean("newCellApi", true).commit();
		PhoneStateListenerCommon l = PhoneStateListenerCommon.getInstance(ctx);
		assertTrue(PhoneStateListenerCommon.isNewInstance(l));
		l.setHandler(handler);

		// GSM asu 12 (rssi -89 dBm) is the top level
		CellSignalStrength gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(-89).build();
		// The three callbacks give messages (0, 4), (0, 2) and a what of 3, and a null cell list
		// leaves the stored cell infos empty.
		l.onSignalStrengthsChanged(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(gsm)).build());
		l.onSignalStrengthChanged(6);
		((PhoneStateListenerNew) l).onCellInfoChanged(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new int[] {0, 4}, msgs.get(0));
		assertArrayEquals(new int[] {0, 2}, msgs.get(1));
		assertEquals(3, msgs.get(2)[0]);
		assertTrue(l.getLastCellInfos().isEmpty());

		// The message for asu 12, sent just before stop, never reaches the handler.
		l.onSignalStrengthChanged(12);
		l.stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, msgs.size());
	}

	@Test
	public void signalLevelsFollowPlatformThresholds()
	{
		// asu 99 gives level 0, asu 3 gives level 1, and GSM asu 11 gives level 3.
		assertEquals(0, SignalStrengthUtil.levelFromAsu(99));
		assertEquals(1, SignalStrengthUtil.levelFromAsu(3));
		assertEquals(3, SignalStrengthUtil.levelFromGsm(11));
		// the weaker of dBm and Ec/Io decides
		assertEquals(2, SignalStrengthUtil.levelFromCdma(-70, -120));
		assertEquals(0, SignalStrengthUtil.levelFromCdma(-101, -80));
	}

	@Test
	public void utteranceEventsReachHandler()
	{
		// onStart, onDone and onError arrive as what 2, 0 and 1.
		MyUtteranceProgressListener p = new MyUtteranceProgressListener();
		p.setHandler(handler);
		p.onStart("u");
		p.onDone("u");
		p.onError("u");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, msgs.size());
		assertEquals(2, msgs.get(0)[0]);
		assertEquals(0, msgs.get(1)[0]);
		assertEquals(1, msgs.get(2)[0]);
	}

	@Test
	public void gridSnapsAndReportsLayout()
	{
		MyRelativeLayout v = new MyRelativeLayout(ctx, null);
		final int[] size = new int[2];
		v.setOnLayoutCallback(new LayoutListener()
		{
			@Override
			public void onLayoutChanged(int w, int h)
			{
				size[0] = w;
				size[1] = h;
			}
		});
		v.setGridCellSize(20);
		// The layout callback receives the laid-out width and height.
		v.layout(0, 0, 105, 60);
		assertArrayEquals(new int[] {105, 60}, size);
		// With a cell size of 20 and a width of 105, 33 snaps to 42 and 29 to 22, while the edges
		// 0 and 105 stay where they are.
		assertEquals(42, v.snapX(33));
		assertEquals(22, v.snapX(29));
		assertEquals(0, v.snapX(0));
		assertEquals(105, v.snapX(105));
	}

	@Test
	public void touchMarksSpinner()
	{
		MySpinner s = new MySpinner(ctx);
		assertFalse(s.isTouched());
		// A single ACTION_DOWN marks the spinner as touched.
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(s.isTouched());
	}

	@Test
	public void serviceCountsClients()
	{
		MyService s = Robolectric.buildService(MyService.class).create().get();
		Intent i = new Intent(ctx, MyService.class);
		// onBind returns a LocalBinder that hands back the service itself.
		assertSame(s, ((LocalBinder) s.onBind(i)).getService());
		// Two binds, then three unbinds, one more than there were binds.
		s.onBind(i);
		s.onUnbind(i);
		s.onUnbind(i);
		s.onUnbind(i);
		assertFalse(s.hasClients());
		// the count never went below zero
		s.onBind(i);
		assertTrue(s.hasClients());
	}
}
