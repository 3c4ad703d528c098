/*
 * Pager listener that reacts only to page selection. On a new page it clears the activity's
 * imageFocused and pendingLayout flags, selects that page and forces the gallery chrome visible,
 * and it ignores scroll callbacks.
 */
package com.seldezo.ui;

import com.seldezo.ui.viewpager.PageChangeListener;

class GalleryPageChangeListener implements PageChangeListener {

	GalleryPageChangeListener(GalleryActivity activity) {
		this.activity = activity;
	}
	
	final GalleryActivity activity;
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageSelected(int position) {
		activity.imageFocused = false;
		activity.pendingLayout = false;
		GalleryActivity.selectPage(activity, position);
        GalleryActivity.applyChromeVisible(activity, true, true);
	}
}
