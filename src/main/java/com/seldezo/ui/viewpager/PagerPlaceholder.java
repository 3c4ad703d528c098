package com.seldezo.ui.viewpager;

/**
 * Dummy tag class to signal which constructor to call.
 */
class PagerPlaceholder {}
