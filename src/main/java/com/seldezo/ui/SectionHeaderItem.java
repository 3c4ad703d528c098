/*
 * A list row for a section header that carries a title and an optional subtitle. getView reuses a
 * passed convertView or inflates the given layout, or the default section layout when layoutResId
 * is not positive. It then writes the flattened title and subtitle into the separator text view.
 * Every header reports Long.MIN_VALUE as its stable id, while getItemId returns the id given to
 * setItemId, which is 0 until set.
 */
package com.seldezo.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.collections.StringUtils;

import net.beltator.R;

class SectionHeaderItem extends ContactListItemView {

    private int itemId;
    private String title;
    private String subtitle;
    private boolean enabled;
    private int layoutResId;
    private boolean supportsSelection;

    SectionHeaderItem(String title, String subtitle, boolean enabled, int layoutResId, boolean supportsSelection) {
        this.title = title;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.layoutResId = layoutResId;
        this.supportsSelection = supportsSelection;
    }

    @Override
    public int getType() {
        RowType type = RowType.SEPARATOR;
        return 0;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public long getItemId() {
        return itemId;
    }

    @Override
    public long getStableId() {
        return Long.MIN_VALUE;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        final boolean isLandscape = SeldezoBase.isLandscapeState();
        if (convertView == null) {
            if (parent == null) {
                // With neither a view to reuse nor a parent to supply a context, no row can be
                // built.
                return null;
            }
            LayoutInflater factory = LayoutInflater.from(parent.getContext());
            if (factory == null) {
                return null;
            }
            convertView = factory.inflate(layoutResId > 0 ? layoutResId : R.layout.section, null);
        }
        if (convertView == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        TextView text = convertView.findViewById(R.id.separator_text);
        String s = StringUtils.flattenText(title, true);
        String sub = StringUtils.flattenText(subtitle, true);
        if (s == null) {
            s = "";
        }
        if (sub == null) {
            sub = "";
        }
        // The two parts are joined by ". " in landscape and by a line break otherwise, e.g. title
        // Team and subtitle 3 online. A lone subtitle is added without a separator, and when both
        // are empty the text is set to empty.
        if (s.length() > 0 || sub.length() > 0) {
            sb.append(s);
            if (sub.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(isLandscape ? ". " : "\n");
                }
                sb.append(sub);
            }
        }
        if (text != null) {
            text.setText(sb.subSequence(0, sb.length()));
        }
        return convertView;
    }
}
