package com.seldezo.ui;

/**
 * A row of the find-channel suggestion list (ContactListAdapter): each kind builds its own view
 * and reports its own view type. important is the owner's flag given at construction (the find
 * screen passes its right-to-left layout state).
 */
abstract class ContactItem implements ContactListAdapter.Item {
    protected boolean important;

    @Override
    public boolean isEnabled() {
        return true;
    }

    /** A section header row of the suggestion list (layoutResId 0: the standard section layout). */
    static ContactListItemView createHeader(String title, String subtitle, int iconSize, int layoutResId, boolean rtl) {
        return ContactListItemView.createHeader(title, subtitle, false, layoutResId, rtl);
    }
}
