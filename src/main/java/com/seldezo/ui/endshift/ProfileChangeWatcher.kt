package com.seldezo.ui.endshift

import com.seldezo.client.core.SettingsProvider
import com.seldezo.ui.events.Events
import com.seldezo.ui.profile.ContactProfileEvent
import io.reactivex.rxjava3.disposables.Disposable

/**
 * While started, tells the end shift manager of every contact whose profile changed (event 164),
 * with the name the profile had before, so the manager can react when the shift user's name
 * changes.
 */
class ProfileChangeWatcher(private val manager: EndShiftManager, private val coreState: SettingsProvider) {
    private var subscription: Disposable? = null

    fun start() {
        if (subscription == null) {
            subscription = Events.subscribe(164) { event ->
                val change = event as? ContactProfileEvent
                if (change != null) {
                    val contact = change.getContact()
                    val before = change.getProfileA()?.name ?: change.getProfileB()?.name ?: contact.displayName ?: ""
                    manager.onContactUpdated(contact, before)
                }
            }
        }
    }

    fun stop() {
        subscription?.dispose()
        subscription = null
    }
}
