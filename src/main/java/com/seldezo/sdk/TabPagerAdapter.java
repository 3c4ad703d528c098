/*
 * Serves the PagerTab objects in activity.tabs as ViewPager pages. The page object is the PagerTab
 * itself, and its page view is the tab's view. instantiateItem adds that view to the container,
 * destroyItem removes it, and isViewFromObject matches the two by identity. Each tab therefore
 * needs its view set with setView before the pager instantiates it.
 */
package com.seldezo.sdk;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

class TabPagerAdapter extends PagerAdapter {
	final Activity activity;

	TabPagerAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		PagerTab pagerTab = (PagerTab)object;
		// Removes the tab's current view, so the view must not have been replaced or released
		// since it was added.
		container.removeView(pagerTab.getView());
	}

	@Override
	public int getCount() {
		if (activity.tabs == null) {
			return 0;
		}
		return activity.tabs.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Returns the index while the object is still in tabs. Otherwise it returns
		// POSITION_NONE, so the pager destroys the page.
		if (activity.tabs != null) {
			for (int i = 0; i < activity.tabs.size(); i++) {
				// Compares by identity, so a different PagerTab instance for the same name counts
				// as removed.
				if (object == activity.tabs.get(i)) {
					return i;
				}
			}
		}
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (activity.tabs != null && position >= 0 && position < activity.tabs.size()) {
			PagerTab pagerTab = activity.tabs.get(position);
			return pagerTab.getTitle();
		}
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A null or out-of-range position gives a null page object and adds no view.
		if (activity.tabs == null) {
			return null;
		}
		if (position >= 0 && position < activity.tabs.size()) {
			PagerTab pagerTab = activity.tabs.get(position);
			container.addView(pagerTab.getView());
			return pagerTab;
		}
		return null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		PagerTab pagerTab = (PagerTab)object;
		return (view == pagerTab.getView());
	}
}
