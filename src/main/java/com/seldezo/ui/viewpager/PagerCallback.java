package com.seldezo.ui.viewpager;

/**
 * For internal use only
 */
interface PagerCallback {

}
