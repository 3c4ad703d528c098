/*
 * A base adapter that supplies pages to the vertical pager. Subclasses give the page count and the
 * view matching, and must override instantiateItem and destroyItem, whose defaults throw
 * UnsupportedOperationException.
 */
package com.seldezo.ui.viewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class VerticalPagerAdapter {


    /**
     * Holds the data set observers; registration is package-private, so only classes in this
     * package can subscribe.
     */
    private DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();
    public abstract boolean isViewFromObject(View view, Object object);


    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /**
     * Returns -1 for every object unless overridden.
     */
    public int getItemPosition(Object object) {
        return -1;
    }

    public float getPageWidth(int position) {
        return 1f;
    }

    void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
