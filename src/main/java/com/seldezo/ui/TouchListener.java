package com.seldezo.ui;

/**
 * Told when a view (the map) has been laid out after being attached, which ends any touch
 * handling pending from before.
 */
public interface TouchListener {
    void onTouchCancel();
}
