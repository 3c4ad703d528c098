/*
 * Names three contact list sections, each paired with a fixed string key.
 */
package com.seldezo.platform.input

enum class ContactsSection(val key: String) {
    RECENTS("recents"),
    CHANNELS("contacts_channels"),
    USERS("contacts_users")
}
