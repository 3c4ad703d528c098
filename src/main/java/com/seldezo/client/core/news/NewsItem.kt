package com.seldezo.client.core.news

import app.contacts.ContactItem

/**
 * @param id message id
 * @param timestamp message timestamp
 */
class NewsItem(
    val id: Long,
    val timestamp: Long,
    val contact: ContactItem,
    val title: CharSequence?,
    val body: CharSequence?
) {
    /**
     * 0 when there is a body, 1 for a title only, 99 when both are empty. This value is part of
     * the item key.
     */
    fun priority() =
        if (!body.isNullOrEmpty()) 0 else if (title.isNullOrEmpty()) 99 else 1
}
