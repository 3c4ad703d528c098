/*
 * Kinds of list event; PermissionChangeListener sends PERMISSION_CHANGED through
 * HistoryPanel.dispatchEvent.
 */
package com.seldezo.ui

enum class ListEventType {
    REQUEST_MORE,
    ITEMS_ADDED,
    PERMISSION_CHANGED
}
