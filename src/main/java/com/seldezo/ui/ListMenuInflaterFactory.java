/*
 * Layout inflater factory that swaps AppCompat's list menu item view for ListMenuItemViewEx and
 * leaves every other view to the activity's AppCompat delegate.
 */
package com.seldezo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.menu.ListMenuItemView;

import com.seldezo.ui.control.ListMenuItemViewEx;

class ListMenuInflaterFactory implements LayoutInflater.Factory2 {
    final SeldezoActivityBase activity;

    ListMenuInflaterFactory(SeldezoActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // The match is on the exact canonical class name, so subclasses and other tags fall
        // through.
        if (name.equals(ListMenuItemView.class.getCanonicalName())) {
            return new ListMenuItemViewEx(context, attrs);
        }
        // Delegating keeps AppCompat's own widget substitution for every other tag.
        return this.activity.getDelegate().createView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The variant without a parent forwards with a null parent.
        return onCreateView(null, name, context, attrs);
    }
}
