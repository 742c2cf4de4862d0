/*
 * Receives notifications as they are posted and removed, pulls out title, text, subtext, a
 * combined big text and a category, and forwards them to NotificationBridge while it is
 * monitoring. A set of package-plus-id keys tracks which notifications are currently shown, so a
 * post can be flagged as new or as an update. The set is rebuilt on connect and cleared on
 * disconnect and destroy. The service also relays interruption filter queries, requests and
 * changes through LollipopUtil and a broadcast limited to this app's package.
 */
package net.ixletro.android.tasker;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.HashSet;

public class NotificationListenerService extends android.service.notification.NotificationListenerService implements NotificationCallback
{
	/**
	 * Holds makeKey strings, and every access locks on the set itself.
	 */
	private HashSet currentNotifications;

	public NotificationListenerService()
	{
		super();
		this.currentNotifications = new HashSet();
		// Registered with the bridge here and unregistered in onDestroy.
		NotificationBridge.setListener(this);
	}

	@Override
    public int interfaceGetCurrentInterruptFilter()
	{
		Log.debug("NLI", "get current filter");
		// Stays -1 when the Lollipop helper is unavailable, so callers must read -1 as unknown.
		int result = -1;

		if (LollipopUtil.isAvailable())
		{
			Log.debug("NLI", "have lollipop features");
            result = LollipopUtil.getInterruptionFilter(this);
		}

		return result;
	}

	@Override
    public void interfaceRequestInterruptFilter(int filter)
	{
		Log.debug("NLI", "set current filter to " + filter);

		if (LollipopUtil.isAvailable())
		{
			Log.debug("NLI", "have lollipop features");
			LollipopUtil.requestInterruptionFilter(this, filter);
		}
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn)
	{
		if (NotificationBridge.isMonitoring())
		{
			String[] values = getValuesFromSBN(sbn);
			String packageName = sbn.getPackageName();
			int id = sbn.getId();
			// isNew must be read before addCurrentNotification. For example, the first post of id
			// 5 from a package finds no key and passes true, while a repost with the same id
			// passes false. Reversing the two calls would always give false.
			NotificationBridge.notificationPosted(this, packageName, null, values[0], values[1], values[2], values[3], values[4], isNew(packageName, id));
			addCurrentNotification(packageName, id);
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn)
	{
		if (NotificationBridge.isMonitoring())
		{
			String[] values = getValuesFromSBN(sbn);
			String packageName = sbn.getPackageName();
			int id = sbn.getId();
			// Unlike the posted call, removal passes no new/update flag.
			NotificationBridge.notificationRemoved(this, packageName, values[0], values[1], values[2], values[3], values[4]);
			removeCurrentNotification(packageName, id);
		}
	}

	@Override
	public void onListenerConnected()
	{
		Log.debug("NLI", "connected");
		// Seeds the set with the notifications already showing, so later updates to them are not
		// reported as new.
		fillCurrentNotifications();
	}

	@Override
	public void onListenerDisconnected()
	{
		// Stale keys are dropped before asking the system to rebind this same component.
		emptyCurrentNotifications();
		Log.warn("NLI", "disconnected, trying rebind");
		LollipopUtil.requestRebind(this, new ComponentName(getPackageName(), getClass().getName()));
	}

	// return:                 0: title                 1: text                 2: subtext                 3: big text                 4: category
	private String[] getValuesFromSBN(StatusBarNotification sbn)
	{
		Notification n = sbn.getNotification();

		String category = null;
		if (NotificationBridge.canReadCategory())
		{
			// The category is read by reflection, and only when the bridge says it can be. A
			// non-null value is cast to String.
			Object cat = ReflectionUtil.getFieldValue(n, "category");
			if (cat != null)
				category = (String) cat;
		}

		String title = null;
		String text = null;
		String subText = null;
		String bigText = null;

		// extras can be null, in which case only the ticker and tag fallbacks below can supply a
		// title.
		Bundle bundle = n.extras;
				
		if (bundle != null)
		{
			if (bundle.containsKey("android.title"))
				title = bundle.getString("android.title");
			
			if (bundle.containsKey("android.text"))
				text = bundle.getString("android.text");
			
			if (bundle.containsKey("android.subText"))
				subText = bundle.getString("android.subText");

			// Gathers several text extras in this fixed order, skips empty values and joins the
			// rest with newlines.
			StringBuilder bigTextSB = new StringBuilder();
			for (String key : new String[] {
			    "android.title.big",
			    "android.conversationTitle",
			    "android.bigText",
			    "android.summaryText",
			    "android.infoText"
            })
			{
			    if (bundle.containsKey(key))
			    {
			        String value = bundle.getString(key);
			        if (!TextUtils.isEmpty(value))
			            AppUtilities.appendWithSeparator(bigTextSB, value, '\n');
			    }
			}
			// The array-valued keys are read only on SDK 19 or later, and each non-empty element
			// is appended.
			if (AppUtilities.getSdkVersion() >= 19)
			{
			    for (String key : new String[] {
			        "android.textLines",
			        "android.people",
                })
                {
    			    if (bundle.containsKey(key))
    			    {
    			        CharSequence[] values = bundle.getCharSequenceArray(key);
    			        if (!AppUtilities.isEmpty(values))
    			        {
		                    for (CharSequence value : values)
		                    {
		                        if (!TextUtils.isEmpty(value))
		                            AppUtilities.appendWithSeparator(bigTextSB, value.toString(), '\n');
		                    }
    			        }
    			    }
                }
			}
			
			// An empty builder leaves bigText null rather than an empty string.
			if (bigTextSB.length() > 0)
			    bigText = bigTextSB.toString();
		}

		// The title falls back from the extras title to the ticker text and then to the
		// notification tag, and it may still end up null.
		if (TextUtils.isEmpty(title))
		    title = AppUtilities.toStringOrNull(n.tickerText);

        if (TextUtils.isEmpty(title))
            title = sbn.getTag();
		return new String[] {title, text, subText, bigText, category};
	}

	private void fillCurrentNotifications()
	{
		synchronized (this.currentNotifications)
		{
			// Cleared first so the set matches getActiveNotifications exactly; a null array leaves
			// it empty. The nested locks in addCurrentNotification are fine because Java locks are
			// reentrant.
			currentNotifications.clear();
			
			StatusBarNotification sbns[] = getActiveNotifications();
			if (sbns != null)
				for (StatusBarNotification sbn : sbns)
					addCurrentNotification(sbn.getPackageName(), sbn.getId());
		}
	}

	private void emptyCurrentNotifications()
	{
		synchronized (this.currentNotifications)
		{
			currentNotifications.clear();
		}
	}

	private String makeKey(String packageName, int id)
	{
		// Plain concatenation, so package "com.example" with id 7 gives "com.example7".
		return packageName + id;
	}

	private boolean isNew(String packageName, int id)
	{
		synchronized (this.currentNotifications)
		{
			return !currentNotifications.contains(makeKey(packageName, id));
		}
	}

	private void addCurrentNotification(String packageName, int id)
	{
		synchronized (this.currentNotifications)
		{
			currentNotifications.add(makeKey(packageName, id));
		}
	}

	private void removeCurrentNotification(String packageName, int id)
	{
		synchronized (this.currentNotifications)
		{
			if (currentNotifications.contains(makeKey(packageName, id)))
				currentNotifications.remove(makeKey(packageName, id));
		}
	}

	@Override
	public void onDestroy()
	{
		// Unregistering first stops the bridge from calling into a service that is being
		// destroyed.
		NotificationBridge.setListener(null);
		emptyCurrentNotifications();
		super.onDestroy();
	}

	@Override
	public void onInterruptionFilterChanged(int filter)
	{
		Log.debug("NLI", "filter changed to " + filter);
		// The old value is read before the new one is stored, so the broadcast can carry both. Its
		// "new" extra comes from a fresh LollipopUtil query, not from the filter parameter.
		int last = NotificationBridge.getInterruptFilter();
		NotificationBridge.setInterruptFilter(filter);
		Intent intent = new Intent("net.ixletro.android.tasker.NSI.ACTION_FILTER_CHANGED");
		intent.putExtra("last", last);
		intent.putExtra("new", LollipopUtil.getInterruptionFilter(this));
		intent.setPackage(this.getPackageName());
		sendBroadcast(intent);
	}

}
