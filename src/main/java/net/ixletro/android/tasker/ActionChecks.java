package net.ixletro.android.tasker;

import android.net.Uri;

public class ActionChecks
{
	// actions that write android.provider.Settings.System: 811 system brightness, 812 screen off timeout, 813 auto-rotate
	private static final int[] WRITE_SETTINGS_CODES = { 811, 812, 813 };

	static boolean needsWriteSettings(int code)
	{
		return AppUtilities.indexOf(code, WRITE_SETTINGS_CODES) >= 0;
	}

	// only 131 takes a file: a content: uri inside a document tree needs that tree granted first
	static boolean needsDocumentAccess(ActionParams params)
	{
		if (params.getCode() != 131)
			return false;
		String file = params.getStringArg(0).getValue();
		if (file == null || !file.startsWith("content:"))
			return false;
		String tree = DocFileHelper.treeOf(Uri.parse(file));
		return tree != null && !DocFileHelper.isGranted(tree);
	}
}
