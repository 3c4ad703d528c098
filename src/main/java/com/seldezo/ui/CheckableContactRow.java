/*
 * Contact row that adds a check box to the inherited contact view. The checked and visible flags
 * live on the row object rather than on the view, so getView reapplies both each time a view is
 * bound or recycled, while setChecked also pushes the value into a view when one is given.
 * resetState returns the row to unchecked and visible.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import net.beltator.R;

public class CheckableContactRow extends ContactRow {
    private boolean checkVisible = true;
    private boolean checked;

    /**
     * Returns the stored checked flag.
     */
    public boolean updateSubtitle() {
        return checked;
    }

    public void setChecked(boolean checked, View row) {
        this.checked = checked;
        if (row != null) {
            CheckBox checkBox = (CheckBox)row.findViewById(R.id.check);
            checkBox.setChecked(this.checked);
        }

    }

    public void setCheckVisible(boolean isVisible) {
        this.checkVisible = isVisible;
    }

    @Override
    public void resetState() {
        super.resetState();
        this.checked = false;
        this.checkVisible = true;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(View view, ViewGroup parent) {
        Context context = parent.getContext();
        if (view == null) {
            boolean isLandscape = SeldezoBase.isLandscapeState();
            view = LayoutInflater.from(context).inflate(isLandscape ? R.layout.contact_landscape : R.layout.contact_portrait, null);
        }

        // The tag is cleared before super.getView binds the shared contact views.
        view.setTag(null);
        super.getView(view, parent);
        View checkParent = view.findViewById(R.id.check_parent);
        this.setChecked(this.checked, view);
        // INVISIBLE rather than GONE keeps the check area's space, so rows with and without a
        // check stay aligned.
        checkParent.setVisibility(this.checkVisible ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
