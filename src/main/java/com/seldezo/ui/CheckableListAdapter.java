/*
 * Multi-select menu dialog over two parallel arrays: item keys and their checked flags. Binding
 * shows the resolved name with a checkbox and no icon. Clicking toggles the flag in place, with a
 * cap on how many items can be checked at once.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.ui.profile.ProfileLanguageResolver;

import net.beltator.R;

class CheckableListAdapter extends MenuDialog {
    final String[] items;

    /**
     * Same length as items and changed in place, so the caller reads the selections back through
     * the array it passed in.
     */
    final boolean[] checked;

    final int maxChecked;

    final ProfileLanguageResolver formatter;

    CheckableListAdapter(ProfileActivity profile, boolean bl, boolean bl2, boolean bl3, boolean bl4, String[] arrstring, boolean[] arrbl, int n, ProfileLanguageResolver resolver) {
        super(bl, bl2, bl3, bl4);
        items = arrstring;
        checked = arrbl;
        maxChecked = n;
        formatter = resolver;
    }

    @Override
    public void onItemClick(View view, int n) {
        if (n < 0 || n >= items.length) {
            return;
        }
        // Checked items are counted only when the tapped item is unchecked. Unchecking leaves
        // current at 0, so it passes whenever maxChecked is positive. With maxChecked 3 and three
        // items already checked, tapping a fourth is ignored.
        int current = 0;
        if (!checked[n]) {
            for (boolean bl : checked) {
                if (!bl) {
                    continue;
                }
                ++current;
            }
        }
        if (current < maxChecked) {
            boolean[] arrbl = checked;
            // XOR with true flips the flag. The checkbox is then updated directly rather than by
            // rebinding the row.
            arrbl[n] = arrbl[n] ^ true;
            ((CheckBox) view.findViewById(R.id.check)).setChecked(checked[n]);
        }
    }

    @Override
    public void onItemBind(View view, int n) {
        if (n < 0 || n >= items.length) {
            return;
        }
        ImageView img = (ImageView) view.findViewById(R.id.info_icon);
        TextView tv = (TextView) view.findViewById(R.id.name_text);
        View v = view.findViewById(R.id.check_parent);
        CheckBox cb = (CheckBox) v.findViewById(R.id.check);
        tv.setText(formatter.resolveName(items[n]));
        cb.setChecked(checked[n]);
        v.setVisibility(View.VISIBLE);
        img.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }
}
