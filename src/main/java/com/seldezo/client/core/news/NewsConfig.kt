package com.seldezo.client.core.news

import app.collections.PreferenceStore
import app.collections.Scheduler
import app.contacts.ContactList
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.messages.MessageFilter

class NewsConfig(
    val apiConnection: NewsApi,
    val storage: PreferenceStore,
    val contactList: ContactList,
    val textProcessor: MessageFilter,
    val imageProcessor: MessageFilter,
    val languageManager: MessageFormatter,
    val timer: Scheduler,
    // properties with defaults
    val refreshInterval: Long = 1000L * 60 * 60 * 24, // 24 hours
    val appVersion: String = "",
    val isWebClient: Boolean = false,
    val userUniqueIdentifier: String = ""
)
