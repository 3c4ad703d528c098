/*
 * Supplies a ContactItem on demand through get, which may return null.
 */
package com.seldezo.client.core

import app.contacts.ContactItem

interface ValueProvider {
    fun get(): ContactItem?
}
