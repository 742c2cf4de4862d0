/*
 * Scans a folder off the UI thread for files with an image suffix, shows their sorted names in a
 * choice dialog, and ends the ImageSelect screen with the picked file's path. doInBackground sets
 * dir, and onChoice later resolves the picked name against it.
 */
package net.ixletro.android.tasker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the image files of an icon folder and offers them by name; the pick exits with its path.
 */
public class IconDirCallback implements TaskRunner.Callback, ChoiceDialog.Callback
{
	/**
	 * Matched against the lowercased name, so PHOTO.JPG counts as an image.
	 */
	private static final String[] IMAGE_SUFFIXES = { ".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp" };

	private final ImageSelect view;
	private File dir;
	private List<String> fileNames;

	public IconDirCallback(ImageSelect view)
	{
		this.view = view;
	}

	// args: the folder
	@Override
	public Object doInBackground(Object[] args)
	{
		dir = (File) args[0];

		List<String> list = new ArrayList<String>();
		// listFiles gives null when dir is not a readable folder.
		File[] files = dir.listFiles();
		if (!AppUtilities.isEmpty(files))
			for (File file : files)
				if (file.isFile() && isImage(file.getName()))
					list.add(file.getName());
		// Plain String order, so upper case sorts first: "Z.png" comes before "a.png".
		Collections.sort(list);

		return list;
	}

	private static boolean isImage(String name)
	{
		String lower = name.toLowerCase();
		for (String suffix : IMAGE_SUFFIXES)
			if (lower.endsWith(suffix))
				return true;
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onResult(Object result)
	{
		fileNames = (List<String>) result;
		ChoiceDialog.create(view, this, R.string.icons_select).setItems(fileNames).show(view);
	}

	@Override
	public void onChoice(int index, String label)
	{
		// Index -1 finishes the screen without an icon.
		if (index == -1)
			view.finishSafely();
		else
		{
			IconInfo icon = new IconInfo();
			// The index points into fileNames, the same list the dialog showed.
			icon.setPath(new File(dir, fileNames.get(index)).getPath());
			view.exitWithIcon(icon);
		}
	}
}
