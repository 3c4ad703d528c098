package com.seldezo.ui;

/**
 * What a list entry does when it is chosen.
 */
public interface ListItemAction {
    void onComplete();
}
