/*
 * Feeds a ViewPager the ContactsPanel's tabs, reading the host's shared pages list on every call,
 * so a null list means no pages. Each page key is the ContactsTab itself. instantiateItem adds the
 * tab's root view to the container, destroyItem removes it, and isViewFromObject matches a view to
 * a tab by identity with that root.
 */
package com.seldezo.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

class TabPagerAdapter extends PagerAdapter {
    TabPagerAdapter(ContactsPanel ui) {
        host = ui;
    }

    final ContactsPanel host;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ContactsTab tab = (ContactsTab)object;
        View view = tab.getRoot();
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return (host.pages == null) ? 0 : host.pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A tab found in the list reports its current index, so a moved tab is repositioned; an
        // unknown tab or a null list gives POSITION_UNCHANGED.
        if (host.pages == null) {
            return POSITION_UNCHANGED;
        }
        for (int i = 0; i < host.pages.size(); ++i) {
            Object other = host.pages.get(i);
            if (object == other) {
                return i;
            }
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (host.pages == null) {
            return null;
        }
        if ((position >= 0) && (position < host.pages.size())) {
            ContactsTab tab = (ContactsTab)host.pages.get(position);
            return tab.getTitle();
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (host.pages == null) {
            return null;
        }
        if ((position >= 0) && (position < host.pages.size())) {
            ContactsTab tab = (ContactsTab)host.pages.get(position);
            container.addView(tab.getRoot());
            return tab;
        }
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        ContactsTab tab = (ContactsTab)object;
        return (view == tab.getRoot());
    }
}
