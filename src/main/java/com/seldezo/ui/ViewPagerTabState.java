package com.seldezo.ui;

import app.collections.ItemList;

import com.seldezo.ui.viewpager.PagerAdapter2;

/**
 * PagerAdapter2 base that adds a tooltip ItemList for its subclasses.
 */
abstract class ViewPagerTabState extends PagerAdapter2 {
    ItemList tooltip;
}
