/*
 * Keeps the activity's tab control in step when its ViewPager selects a page, using the tab strip
 * if present and otherwise the tab host. On each selection it first calls setPickResult. It stops
 * there when the control already shows that position. Otherwise it updates the tab session, sets
 * the pager's content description to the lower-cased tab title and sends a focus accessibility
 * event, and then checks the matching tab.
 */
package com.seldezo.sdk;

import android.annotation.SuppressLint;
import android.view.accessibility.AccessibilityEvent;

import androidx.viewpager.widget.ViewPager;

import com.seldezo.platform.Strings;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	final Activity activity;

	TabPageChangeListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onPageSelected(int position) {
		if (activity.tabs == null) {
			return;
		}
		// Runs even when the tab control already shows this position.
		activity.setPickResult();
		int current = -1;
		if (activity.tabStrip != null) {
			current = activity.tabStrip.getCheckedId();
		} else if (activity.tabHost != null) {
			current = activity.tabHost.getCurrentTab();
		}
		// A selection that the tab control already shows does nothing more, so there is no second
		// session update or accessibility announcement.
		if (position == current) {
			return;
		}
		activity.updateTabSession();
		// The bounds check skips only the title and announcement; the tab control is still set to
		// position.
		if (position >= 0 && position < activity.tabs.size()) {
			PagerTab pagerTab = activity.tabs.get(position);
			String title = Strings.lowerCase((CharSequence) pagerTab.getTitle());
			activity.pager.setContentDescription(title);
			activity.pager.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		}
		if (activity.tabStrip != null) {
			activity.tabStrip.setCheckedId(position);
		} else if (activity.tabHost != null) {
			activity.tabHost.setCurrentTab(position);
		}
	}
}
