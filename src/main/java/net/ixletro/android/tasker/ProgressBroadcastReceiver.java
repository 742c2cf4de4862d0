package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Hears the end of the guide download that Settings started: unpacks the zip into the language
 * folder, which gives it the version file, so the download button goes.
 */
public class ProgressBroadcastReceiver extends BroadcastReceiver
{
	private final Settings settings;
	private final String lang;

	public ProgressBroadcastReceiver(Settings settings)
	{
		this.settings = settings;
		lang = HTMLView.getLanguageShort(settings.getResources(), settings.langSpinner.getSelectedItemPosition());
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		settings.cancelDownload();

		File dir = HTMLView.getUserGuideDir(lang);
		if (dir != null)
			DocDownloadReceiver.unpack(DocDownloadReceiver.getZip(settings.getResources(), dir, lang), dir);

		settings.updateLangDownloadButton();
	}
}
