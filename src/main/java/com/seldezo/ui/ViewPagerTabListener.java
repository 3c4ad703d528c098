/*
 * Notified when a tab view is selected, with or without animation.
 */
package com.seldezo.ui;

public interface ViewPagerTabListener {
	public void onTabSelected(ViewPagerTabView me, boolean animated);
}
