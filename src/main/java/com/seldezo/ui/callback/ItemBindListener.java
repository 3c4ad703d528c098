package com.seldezo.ui.callback;

/**
 * Gets each item a list binds (ContactListAdapter calls it with the row when the row's view is
 * bound or becomes visible).
 */
public interface ItemBindListener {
    void accept(Object item);
}
