/*
 * Array adapter whose items can be SplitCharSequence pairs added through addLabeledItem. A pair
 * with both parts non-empty is drawn in the built-in text1 view as combined two-part text of up to
 * three lines. Dropdown rows always get this treatment, while the closed view gets it only after
 * setShowSecondary(true). Other items keep the default single text.
 */
package com.seldezo.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Адаптер для списка с двумя строками в элементе.
 */
public class DualTextAdapter extends ArrayAdapter {
    public DualTextAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public void addLabeledItem(CharSequence label, CharSequence description) {
        super.add(new SplitCharSequence(label, description));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        if (view != null) {
            bindSecondaryText(view, position);
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (showSecondary) {
            bindSecondaryText(view, position);
        }
        return view;
    }

    public void setShowSecondary(boolean show2lines) {
        // Affects only views produced by later getView calls, so rows already on screen keep their
        // text until they are rebound.
        showSecondary = show2lines;
    }

    private boolean showSecondary;

    private void bindSecondaryText(View view, int position) {
        // Out-of-range positions, and pairs where either part is null or empty, leave the view as
        // the base adapter bound it; a pair ("Mono", "") keeps the default text.
        if ((position >= 0) && (position < getCount())) {
            CharSequence cs = (CharSequence) getItem(position);
            if (cs instanceof SplitCharSequence) {
                SplitCharSequence splitCS = (SplitCharSequence) cs;
                CharSequence name = splitCS.getFirst();
                CharSequence description = splitCS.getSecond();
                if ((name != null) && (name.length() > 0) && (description != null) && (description.length() > 0)) {
                    View t = view.findViewById(android.R.id.text1);
                    if (t instanceof TextView) {
                        TextView text = (TextView) t;
                        // Lifting single-line mode while capping at three lines with end
                        // ellipsizing lets the combined text wrap without growing past three
                        // lines.
                        text.setSingleLine(false);
                        text.setMaxLines(3);
                        text.setText(ListUtils.formatTwoLineText(text, name, description));
                        text.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }
        }
    }
}
