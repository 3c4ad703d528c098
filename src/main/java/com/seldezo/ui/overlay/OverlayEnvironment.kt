/*
 * Collects everything the overlay code reads from the platform behind one interface, so overlays
 * can be given a different environment.
 */
package com.seldezo.ui.overlay

import app.collections.ViewFactory
import app.contacts.ContactList
import com.seldezo.client.accounts.AccountRecord
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.MessageManager
import com.seldezo.client.core.UserSettings
import com.seldezo.client.core.SettingsProvider
import com.seldezo.client.core.analytics.Analytics
import com.seldezo.client.core.events.EventListener

/**
 * Platform APIs used by the floating overlay buttons.
 */
interface OverlayEnvironment {
    val audio: SettingsProvider
    val accounts: UserSettings
    val analytics: Analytics
    /**
     * connectionState, currentContact, session and account may be null, for example while no
     * network session exists, so callers must handle their absence.
     */
    val connectionState: MessageManager?
    val currentContact: ContactList?
    val isConnected: Boolean
    val lifecycle: ViewFactory
    val platformServices: AppLog
    val preferences: MessageFormatter
    val session: EventListener?
    val account: AccountRecord?
}
