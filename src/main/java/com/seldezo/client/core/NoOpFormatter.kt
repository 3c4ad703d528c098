/*
 * A MessageFormatter that formats nothing. Each member ignores its arguments and returns null, an
 * empty string or an empty array; formatName is the exception and hands its key back unchanged.
 */
package com.seldezo.client.core

import app.contacts.ContactItem
import app.collections.EntryDescriptor
import com.seldezo.sdk.ConnectionState

class NoOpFormatter : MessageFormatter {
    /**
     * Members whose return type allows null return null here, while members declared as plain
     * String return an empty string.
     */
    override fun formatMessage(id: Int, count: Int, longFormat: Boolean, showDate: Boolean, showTime: Boolean, relative: Boolean, exact: Boolean): String? {
        return null
    }

    override fun formatRequest(id: Int, contact: ContactItem?, text: String?, extra: String?, time: Long): String? {
        return null
    }

    override fun formatEntry(id: Int, entry: EntryDescriptor?): String? {
        return null
    }

    /**
     * An empty string rather than null, so callers get text they can append or measure without a
     * null check.
     */
    override fun formatWithArg(id: Int, format: String?): String {
        return String()
    }

    override fun formatTime(time: Long): String {
        return String()
    }

    override fun formatTimeWithUnits(time: Long, units: Int): String {
        return String()
    }

    override fun formatDuration(duration: Long, units: Int, compact: Boolean, padded: Boolean, signed: Boolean): String {
        return String()
    }

    override fun formatTimeSpan(time: Long, compact: Boolean): String {
        return String()
    }

    override fun formatContact(state: ConnectionState, name: String?): String {
        return String()
    }

    override fun formatText(name: String?): String? {
        return null
    }

    override fun formatPair(first: String?, second: String?): String {
        return String()
    }

    override fun describeEntry(id: Int, entry: EntryDescriptor?): CharSequence? {
        return null
    }

    override fun formatSize(size: Long): String {
        return String()
    }

    override val options: Array<out NamedItem>?
        get() {
        // An empty array, not null, although the type allows null.
        return emptyArray()
    }

    override fun formatDate(time: Long): String {
        return String()
    }

    override val label: String
        get() {
        return String()
    }

    override fun formatElapsed(time: Long): String {
        return String()
    }

    /**
     * The one pass-through: a null key gives null, and any other key comes back as is,
     * unformatted.
     */
    override fun formatName(key: String?): String? {
        return key
    }
}
