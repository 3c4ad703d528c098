/*
 * Context menu choices; NONE stands for no action selected.
 */
package com.seldezo.ui

enum class ContextMenuAction {
    NONE,
    SHARE,
    DELETE,
}
