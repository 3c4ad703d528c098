/*
 * Row abstraction for a list adapter: a row supplies its own view, its count and its enabled
 * state.
 */
package com.seldezo.ui;

import android.view.View;
import android.view.ViewGroup;

interface ListRow {
    int getCount();

    View getView(View view, ViewGroup viewGroup);

    boolean isEnabled();
}
