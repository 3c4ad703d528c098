package com.seldezo.client.core.analytics

import app.contacts.ContactItem

/**
 * Keeps the contacts that count as contacts for analytics: users (type 0).
 */
object ContactTypeFilter : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean = item is ContactItem && item.getType() == 0
}
