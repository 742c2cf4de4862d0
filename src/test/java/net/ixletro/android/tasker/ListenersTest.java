package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.CellSignalStrength;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class ListenersTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final List<int[]> msgs = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message m)
		{
			msgs.add(new int[] {m.what, m.arg1});
		}
	};

	private static StatusBarNotification sbn(int id, String tag, String title)
	{
		Notification n = new Notification();
		if (title != null)
			n.extras.putString("android.title", title);
		n.extras.putString("android.text", "text");
		n.extras.putString("android.bigText", "A");
		n.extras.putString("android.summaryText", "B");
		return new StatusBarNotification("com.example", "com.example", id, tag, 1, 1, n, Process.myUserHandle(), null, 0);
	}

	@Test
	public void notificationPostedUpdatedRemoved()
	{
		NotificationBridge.setMonitoring(true);
		NotificationListenerService nls = Robolectric.buildService(NotificationListenerService.class).create().get();

		nls.onNotificationPosted(sbn(12, null, "Hi"));
		Intent posted = NotificationBridge.getLastPosted();
		assertEquals("com.example", posted.getStringExtra("pkg"));
		assertEquals("Hi", posted.getStringExtra("title"));
		assertEquals("text", posted.getStringExtra("text"));
		assertEquals("A\nB", posted.getStringExtra("bigtext"));
		assertTrue(posted.getBooleanExtra("new", false));

		nls.onNotificationPosted(sbn(12, null, "Hi again"));
		assertFalse(NotificationBridge.getLastPosted().getBooleanExtra("new", true));

		nls.onNotificationRemoved(sbn(12, null, "Hi again"));
		assertEquals("Hi again", NotificationBridge.getLastRemoved().getStringExtra("title"));

		// removed pair is new again; no title falls back to the tag
		nls.onNotificationPosted(sbn(12, "tagged", null));
		assertTrue(NotificationBridge.getLastPosted().getBooleanExtra("new", false));
		assertEquals("tagged", NotificationBridge.getLastPosted().getStringExtra("title"));
	}

	@Test
	public void connectionAndFilterChanges()
	{
		NotificationBridge.setMonitoring(true);
		NotificationListenerService nls = Robolectric.buildService(NotificationListenerService.class).create().get();
		ShadowNotificationListenerService shadow = Shadow.extract(nls);
		shadow.addActiveNotification(sbn(7, null, "Hi"));
		nls.onListenerConnected();
		nls.onNotificationPosted(sbn(7, null, "Hi"));
		assertFalse(NotificationBridge.getLastPosted().getBooleanExtra("new", true));

		int rebinds = ShadowNotificationListenerService.getRebindRequestCount();
		nls.onListenerDisconnected();
		assertEquals(rebinds + 1, ShadowNotificationListenerService.getRebindRequestCount());
		nls.onNotificationPosted(sbn(7, null, "Hi"));
		assertTrue(NotificationBridge.getLastPosted().getBooleanExtra("new", false));

		nls.interfaceRequestInterruptFilter(2);
		nls.onInterruptionFilterChanged(2);
		nls.interfaceRequestInterruptFilter(3);
		nls.onInterruptionFilterChanged(3);
		assertEquals(3, nls.interfaceGetCurrentInterruptFilter());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent changed = sent.get(sent.size() - 1);
		assertEquals(ctx.getPackageName(), changed.getPackage());
		assertEquals(2, changed.getIntExtra("last", 0));
		assertEquals(3, changed.getIntExtra("new", 0));
	}

	@Test
	public void phoneStateReachesHandler()
	{
		AppUtilities.getPrefs(ctx).edit().putBoolean("newCellApi", true).commit();
		PhoneStateListenerCommon l = PhoneStateListenerCommon.getInstance(ctx);
		assertTrue(PhoneStateListenerCommon.isNewInstance(l));
		l.setHandler(handler);

		// GSM asu 12 (rssi -89 dBm) is the top level
		CellSignalStrength gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(-89).build();
		l.onSignalStrengthsChanged(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(gsm)).build());
		l.onSignalStrengthChanged(6);
		((PhoneStateListenerNew) l).onCellInfoChanged(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new int[] {0, 4}, msgs.get(0));
		assertArrayEquals(new int[] {0, 2}, msgs.get(1));
		assertEquals(3, msgs.get(2)[0]);
		assertTrue(l.getLastCellInfos().isEmpty());

		l.onSignalStrengthChanged(12);
		l.stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, msgs.size());
	}

	@Test
	public void signalLevelsFollowPlatformThresholds()
	{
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
		v.layout(0, 0, 105, 60);
		assertArrayEquals(new int[] {105, 60}, size);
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
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(s.isTouched());
	}

	@Test
	public void serviceCountsClients()
	{
		MyService s = Robolectric.buildService(MyService.class).create().get();
		Intent i = new Intent(ctx, MyService.class);
		assertSame(s, ((LocalBinder) s.onBind(i)).getService());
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
