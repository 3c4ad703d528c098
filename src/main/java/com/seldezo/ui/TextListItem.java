package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import net.beltator.R;

/**
 * A list row of one line of text (ContactListItemView.createTextItem), in the menu row layout: the
 * text, a check box showing checked, the tag on the row's view for whoever handles its tap, and
 * type as the row's view type.
 */
class TextListItem extends ContactListItemView {
    private final String text;
    private final String tag;
    private final boolean checked;
    private final int type;

    TextListItem(String text, String tag, boolean checked, int type, boolean enabled) {
        this.text = text;
        this.tag = tag;
        this.checked = checked;
        this.type = type;
        this.enabled = enabled;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(View view, ViewGroup parent) {
        if (view == null) {
            if (parent == null) {
                return null;
            }
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_check, null);
        }
        ((TextView)view.findViewById(R.id.name_text)).setText(text);
        view.findViewById(R.id.check_parent).setVisibility(View.VISIBLE);
        ((CheckBox)view.findViewById(R.id.check)).setChecked(checked);
        view.findViewById(R.id.info_icon).setVisibility(View.GONE);
        view.setTag(tag);
        view.setEnabled(enabled);
        return view;
    }
}
