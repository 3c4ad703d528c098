/*
 * One list row of a MenuDialog, fixed to a position: it inflates the item layout when no view can
 * be reused, has the menu bind that position, then applies the menu's enabled state.
 */
package com.seldezo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class MenuRow implements ListRow {
    final MenuDialog owner;

    public MenuRow(MenuDialog owner, Context context, int itemLayout, int index) {
        this.owner = owner;
        context_ = context;
        itemLayout_ = itemLayout;
        index_ = index;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null)
            itemView = LayoutInflater.from(context_).inflate(itemLayout_, null);
        owner.onItemBind(itemView, index_);
        // Set after binding, so isItemEnabled wins over any state onItemBind set; MenuDialog
        // ignores clicks on disabled rows.
        itemView.setEnabled(owner.isItemEnabled(index_));
        return itemView;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    private Context context_;
    private int itemLayout_;
    private int index_;
}
