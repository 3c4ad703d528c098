package com.seldezo.ui;

/** Contact list item of the contact search row type. */
class ContactSearchItem extends ContactListItemView {
    @Override
    public int getCount() {
        RowType type = RowType.CONTACT_SEARCH;
        // This always reports 3, whatever the item holds.
        return 3;
    }

    /** Don't display subtitle if it's the same as title. */
    @Override
    public CharSequence getSubtitle()
    {
        String titleText = (title != null) ? title : "";
        String subtitleText = (subtitle != null) ? subtitle : "";
        // A null title and an empty subtitle also count as equal.
        return titleText.equals(subtitleText) ? null : subtitle;
    }
}
