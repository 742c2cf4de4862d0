/*
 * Rewrites or blocks outgoing calls using rules from the CALL_RULES preferences. Each key is a
 * number pattern and each value is either a replacement number or "block". handleOutgoingCall
 * reads the dialled number from the ordered broadcast's result data and tries the "*" rule first,
 * then every stored pattern. It acts on the first rule whose kind matches checkBlock, showing a
 * toast and then clearing or replacing the result data. onReceive passes false, so only rewrites
 * happen here.
 */
package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.Map;

public class ReceiverStaticCallRewriter extends BroadcastReceiver
{
	/**
	 * Volatile, so a change from setDisabled is seen by the receiver thread; it is honoured only
	 * when static receivers are restricted.
	 */
	private static volatile boolean disabled = false;
	public static void setDisabled(boolean d)
	{
		disabled = d;
	}

	protected final void handleOutgoingCall(Context context, Intent intent, boolean checkBlock) // true for block, false for caller rewrite
	{
		boolean doit = true;

		String action = intent.getAction();
		if (action != null)
		{
			if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL))
			{
				String number = getResultData();
				if (number != null)
				{
					final SharedPreferences prefs = context.getSharedPreferences(PrefNames.CALL_RULES, Context.MODE_PRIVATE);

					// If the "*" rule's kind matches checkBlock it decides the call and the
					// pattern loop is skipped; otherwise the loop still runs.
					if (prefs.contains("*"))
					{
						String target = prefs.getString("*", number);
						boolean block = target.equals("block");
						if (block == checkBlock)
						{
							doit = false;
							if (block)
							{
								AppUtilities.toastForNumber(context, number, AppUtilities.format(ResourceHelper.getString(context, 1125), "*"),Toast.LENGTH_LONG);
								setResultData(null);
							}
							else
							{
								AppUtilities.toastForNumber(context, number, AppUtilities.format(ResourceHelper.getString(context, 2026), target, "*"),  Toast.LENGTH_LONG);
								setResultData(target);
							}
						}
					}

					if (doit)
					{
						Map<String, ?> prefMap = prefs.getAll();
						// The first matching pattern of the requested kind decides the call and
						// returns; entries come in the order the map yields them.
						for (Map.Entry<String, ?> entry : prefMap.entrySet())
						{
							String key = entry.getKey();
							if (PatternMatcher.matches(key, number))
							{
								// The cast requires every CALL_RULES value to be a String.
								String target = (String)entry.getValue();
								boolean block = target.equals("block");
								if (block == checkBlock)
								{
									if (block)
									{
										AppUtilities.toastForNumber(context, number,AppUtilities.format(ResourceHelper.getString(context, 1125), key),Toast.LENGTH_LONG);
										target = null;
									}
									else
										AppUtilities.toastForNumber(context, number,String.format(ResourceHelper.getString(context, 2026), target, key),Toast.LENGTH_LONG);
									// Null result data cancels the outgoing call, and a non-null
									// value replaces the dialled number.
									setResultData(target);
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (AppUtilities.restrictStaticReceivers() && disabled)
			return;

		handleOutgoingCall(context, intent, false);
	}
}
