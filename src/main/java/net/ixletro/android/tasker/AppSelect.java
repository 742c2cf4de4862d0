/*
 * Shows the launchable apps in a plain list and returns the picked one as a component name inside
 * an "ssc" bundle. getApps queries and sorts the apps once and keeps them in a static list that
 * every instance shares. resetStaticData drops that list, so the next screen queries the package
 * manager again. Each screen keeps its own reference in shown, so a list position always matches
 * the label the user tapped.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the launchable apps; a pick returns RESULT_OK with the "ssc" bundle (see
 * ShortcutIconBundle).
 */
public class AppSelect extends MyActivity implements AdapterView.OnItemClickListener
{
	// launchable apps, sorted by label; cleared when packages change
	private static List<ResolveInfo> apps = null;

	/**
	 * The list the labels were built from, in the same order, so a clicked position indexes
	 * straight into it.
	 */
	private List<ResolveInfo> shown;

	/**
	 * The pick types are apps, activities, shortcuts and tasks; only apps are offered so far.
	 */
	public static Intent createPickIntent(boolean apps, boolean activities, boolean shortcuts, boolean tasks,
			boolean withIcons, boolean single, String[] selected, String title)
	{
		// Builds an explicit intent that names this activity by class in the base package; the
		// caller starts it for a result and reads the "ssc" extra.
		return new Intent().setClassName(PackageNameProvider.getBasePackage(), AppSelect.class.getName());
	}

	/**
	 * Synchronized with getApps, so a reset cannot land between its null check and the fill.
	 */
	public static synchronized void resetStaticData()
	{
		apps = null;
	}

	private static synchronized List<ResolveInfo> getApps(PackageManager pm)
	{
		// ACTION_MAIN with CATEGORY_LAUNCHER matches the activities a launcher shows. The result
		// is copied into an ArrayList so it can be sorted in place by label.
		if (apps == null)
		{
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			apps = new ArrayList<ResolveInfo>(pm.queryIntentActivities(launcher, 0));
			Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		}
		return apps;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		PackageManager pm = getPackageManager();
		// This is the cached list itself; a later reset only nulls the static field, so this
		// screen's list stays intact.
		shown = getApps(pm);

		List<String> labels = new ArrayList<String>();
		for (ResolveInfo info : shown)
			labels.add(info.loadLabel(pm).toString());

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes labels, which were built from shown in order.
		ActivityInfo info = shown.get(position).activityInfo;

		Bundle ssc = new Bundle();
		ssc.putInt(ShortcutIconBundle.KEY_TYPE, ShortcutIconBundle.TYPE_APP);
		// flattenToString gives the "package/class" form of the component.
		ssc.putString(ShortcutIconBundle.KEY_COMPONENT, new ComponentName(info.packageName, info.name).flattenToString());

		setResult(RESULT_OK, new Intent().putExtra("ssc", ssc));
		finish();
	}
}
