/*
 * Plain holder for a list item's name and icon; its action and dismiss callbacks start out null.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;

class ListItemEntry {
    String name;
    DismissListener dismissListener;
    ListItemAction actionCallback;
    Drawable icon;

    ListItemEntry(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
        this.actionCallback = null;
        this.dismissListener = null;
    }
}
