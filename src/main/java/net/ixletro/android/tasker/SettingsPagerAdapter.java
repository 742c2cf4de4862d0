/*
 * Builds each Settings page on demand and keeps tabs and pages in step. A page is inflated and
 * added to the pager, filled by Settings' find and load methods in a fixed order, and trimmed in
 * beginner mode. Only after that is it hooked to Settings' spinner listener. The page count is the
 * number of tabs added, and cleanup drops every reference the adapter holds.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * The four Settings pages behind the ActionBar tabs: a tab picks its page and a swipe picks its
 * tab. Each page is set up by Settings' own methods when the pager makes it.
 */
public class SettingsPagerAdapter extends PagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener
{
	private Activity activity;
	private Settings settings;
	private ViewPager viewPager;
	private final ArrayList<ActionBar.Tab> tabs = new ArrayList<ActionBar.Tab>();

	public SettingsPagerAdapter(Activity activity, Settings settings, ViewPager viewPager)
	{
		this.activity = activity;
		this.settings = settings;
		this.viewPager = viewPager;
		viewPager.setAdapter(this);
		viewPager.addOnPageChangeListener(this);
	}

	public void addTab(ActionBar.Tab tab)
	{
		// The tab joins the list before the ActionBar, because adding it there may select it at
		// once, and onTabSelected then needs the page counted; tab position and page index stay
		// equal.
		tabs.add(tab);
		tab.setTabListener(this);
		activity.getActionBar().addTab(tab);
	}

	public void cleanup()
	{
		// After cleanup the adapter must get no more page or tab callbacks, since activity,
		// settings and viewPager are null.
		viewPager.removeOnPageChangeListener(this);
		tabs.clear();
		viewPager = null;
		settings = null;
		activity = null;
	}

	@Override
	public int getCount()
	{
		return tabs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Settings.tabLayouts needs one layout per position, each with a ScrollView as its root;
		// any other root fails this cast.
		ScrollView layout = (ScrollView) activity.getLayoutInflater().inflate(Settings.tabLayouts[position], container, false);
		// added first: the findViewsPage methods look the views up through the activity
		container.addView(layout);

		settings.findCheckboxes(layout);
		settings.setLabels(layout);
		settings.setHelpListeners(layout);
		Settings.findAdvancedLayouts(settings, layout);

		switch (position)
		{
			case 0:
				Settings.findViewsPage0(settings, layout);
				// Values are loaded only after the page's views are found, since the load methods
				// fill those views.
				settings.loadUiValues();
				break;
			case 1:
				settings.findViewsPage1();
				settings.loadMonitorValues();
				// Watchers are added after loading, so filling the fields does not fire them.
				settings.addTextWatchers();
				break;
			case 2:
				settings.findViewsPage2();
				settings.loadActionValues();
				break;
			case 3:
				settings.findViewsPage3();
				settings.loadMiscSpinners();
				break;
		}
		settings.loadCheckboxes();
		settings.applyDividerColor();

		// In beginner mode the advanced rows are hidden; ids that are not on this page give null
		// and are skipped.
		if (Settings.isBeginnerMode(settings.prefs))
			for (int id : Settings.advancedLayoutIds)
			{
				View row = layout.findViewById(id);
				if (row != null)
					row.setVisibility(View.GONE);
			}

		// the loaded positions, so that onItemSelected reacts only to the user's changes
		switch (position)
		{
			case 0:
				settings.initialLang = listen(settings.langSpinner);
				settings.initialOrientation = listen(settings.orientationSpinner);
				settings.initialDragMode = listen(settings.dragModeSpinner);
				settings.initialTheme = listen(settings.themeSpinner);
				break;
			case 1:
				settings.initialCustomPulldown = listen(settings.customPulldownSpinner);
				break;
			// Page 2 sets no spinner listener here, and page 3 sets only the change-track one.
			case 3:
				settings.initialChangeTrack = listen(settings.changeTrackSpinner);
				break;
		}
		return layout;
	}

	private int listen(Spinner spinner)
	{
		// The position is read before the listener is set; Settings compares later selections with
		// it, so a first callback reporting the same position is not taken as a change.
		int position = spinner.getSelectedItemPosition();
		spinner.setOnItemSelectedListener(settings);
		return position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The page view is its own key object, as isViewFromObject expects.
		container.removeView((View) object);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		// Tab position equals page index, since both follow the order of the tabs list.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// Selecting the tab calls onTabSelected, which asks the pager for the page it is already
		// on.
		activity.getActionBar().setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
