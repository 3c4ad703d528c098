package com.seldezo.client.core.analytics

import app.contacts.ContactItem

/**
 * Contact filters for the analytics counts: ENABLED keeps contacts that are contact items at all,
 * DISABLED keeps the ones not enabled (enabled marks the reserved echo and voices users).
 */
enum class ContactFilter : (Any?) -> Boolean {
    ENABLED {
        override fun invoke(item: Any?): Boolean = item is ContactItem
    },
    DISABLED {
        override fun invoke(item: Any?): Boolean = item is ContactItem && !item.isEnabled()
    }
}
