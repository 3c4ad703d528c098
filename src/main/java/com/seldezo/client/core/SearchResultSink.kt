/*
 * Receives search results as contact items or text, and can be cleared.
 */
package com.seldezo.client.core

import app.contacts.ContactItem

interface SearchResultSink {
    fun addItem(item: ContactItem)

    fun addText(text: CharSequence)

    fun clear()
}
