/*
 * Receives page scroll progress, page selection and scroll state changes from the pager.
 */
package com.seldezo.ui.viewpager;

public interface PageChangeListener {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

}
