package com.seldezo.ui;

import app.collections.ItemList;

import com.seldezo.ui.viewpager.VerticalPagerAdapter;

/**
 * VerticalPagerAdapter base that adds a tooltip ItemList for its subclasses.
 */
abstract class ViewPagerTabState extends VerticalPagerAdapter {
    ItemList tooltip;
}
