package com.seldezo.ui.endshift

import app.accounts.state.AccountStateManager
import com.seldezo.client.accounts.AccountManager
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.MessageHandler
import com.seldezo.client.core.UserSettings
import com.seldezo.client.core.emergency.EmergencyManager
import com.seldezo.client.core.messages.MessageEnvironment
import com.seldezo.client.core.refresh.ReconnectAction
import com.seldezo.client.core.clientstate.ClientStateSource as StateSource
import com.seldezo.ui.profile.ProfileUpdater

/**
 * An interface that supports access to the parts of the architecture that pertain to accounts
 * and connections (in the context of this class/package).
 */
internal interface AccountComponent : MessageEnvironment {

    /**
     * Gets the [AccountManager].
     */
    val account: AccountManager

    /**
     * Gets the [AccountStateManager].
     */
    val settingsStore: AccountStateManager

    /**
     * Gets the [MessageFormatter] part of the architecture.
     */
    val coreSettings: MessageFormatter

    /**
     * Gets the [MessageHandler] part of the architecture.
     */
    val contactList: MessageHandler

    /**
     * Gets the [ProfileUpdater] part of the architecture.
     */
    val panelSource: ProfileUpdater

    /**
     * Gets the [ReconnectAction].
     */
    val connectionSource: ReconnectAction

    /**
     * Gets the [EmergencyManager] part of the architecture.
     */
    val contactsSource: EmergencyManager

    /**
     * Gets a [Dispatcher].
     */
    val clientHelper: Dispatcher

    /**
     * Gets the [StateSource].
     */
    val stateSource: StateSource

    /**
     * Gets a [Dispatcher].
     */
    val networkHelper: Dispatcher

    /**
     * Gets the [UserSettings] component of the current architecture.
     */
    val clientState: UserSettings
}
