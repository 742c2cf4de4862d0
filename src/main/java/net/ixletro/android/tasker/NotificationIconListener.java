/*
 * Offers the notification icon choices in a single-choice dialog with the stored one preselected.
 * On a pick it stores the drawable name in settings.customNotification and shows that drawable in
 * settings.notIcon.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

// the notification icon choice: the picked icon is shown and kept as settings.customNotification
public class NotificationIconListener implements DialogHelper.Listener, DialogInterface.OnClickListener
{
	// drawable names, in the order of R.array.settings_not_icons
	static final String [] ICONS = { "icon_default", "icon_transparent" };

	private final Settings settings;

	public NotificationIconListener(Settings settings)
	{
		this.settings = settings;
	}

	@Override
	public void onCreateDialog(Activity activity, AlertDialog.Builder builder)
	{
		// indexOf finds the stored name in ICONS, and the picked index is used on ICONS directly,
		// so the list entries and ICONS must match one to one.
		builder.setTitle(ResourceHelper.getString(settings, 544))
			.setSingleChoiceItems(R.array.settings_not_icons, AppUtilities.indexOf(settings.customNotification, ICONS), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		settings.customNotification = ICONS[which];
		// The drawable is found by name at run time, so each ICONS entry must name a drawable of
		// this package; getIdentifier gives 0 for a missing name.
		settings.notIcon.setImageResource(settings.getResources().getIdentifier(ICONS[which], "drawable", settings.getPackageName()));
	}
}
