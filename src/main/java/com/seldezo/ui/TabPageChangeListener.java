/*
 * Page listener for the contacts panel pager. On a page selection it ends any search and refreshes
 * the selected tab's content by tab ordinal. It then updates the watcher, options menu and screen
 * report, and announces the page title for accessibility.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.view.accessibility.AccessibilityEvent;

import androidx.viewpager.widget.ViewPager;

import com.seldezo.platform.Strings;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final ContactsPanel owner;

    TabPageChangeListener(ContactsPanel contactsPanel) {
        owner = contactsPanel;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    @SuppressLint("InlinedApi")
    public void onPageSelected(int i) {
        if (owner.pagerAdapter == null)
            return;
        if (owner.pages == null)
            return;
        // Search ends before the index check, so even an out-of-range index closes it.
        owner.endSearch();
        if ((i < 0) || (i >= owner.pages.size()))
            return;
        // Pages of other kinds are ignored
        switch (((ContactsTab) owner.pages.get(i)).getTab().ordinal()) {
            case 1:
                owner.refreshRecents();
                break;
            case 2:
                owner.refreshTabPage(false, false);
                break;
            case 3:
                owner.refreshTabPage(true, false);
                break;
            default:
                return;
        }
        owner.updateWatcher();
        owner.app.refreshOptionsMenu();
        owner.reportScreen();
        // The label stays empty when i is past the adapter's count, a null title also leaves it
        // empty, and the result is lowercased.
        CharSequence label = "";
        if (i < owner.pagerAdapter.getCount()) {
            CharSequence pageTitle = owner.pagerAdapter.getPageTitle(i);
            if (pageTitle != null)
                label = pageTitle;
            label = Strings.lowerCase((CharSequence) label.toString());
        }
        // Setting the description before sending a focused event lets accessibility services read
        // out the new page's label.
        owner.pager.setContentDescription(label);
        owner.pager.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
