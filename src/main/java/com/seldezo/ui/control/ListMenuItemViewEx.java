package com.seldezo.ui.control;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.menu.ListMenuItemView;

/**
 * The row of a popup or overflow menu, inflated in place of AppCompat's own by the activities'
 * layout inflater factory.
 */
public class ListMenuItemViewEx extends ListMenuItemView {
    public ListMenuItemViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
