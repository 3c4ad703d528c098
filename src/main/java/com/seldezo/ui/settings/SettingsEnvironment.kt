/*
 * Extends ViewEnvironment with the services that settings presenters use. Each SettingsPresenter
 * registers a SettingsPresenterListener through addListener from its constructor.
 */
package com.seldezo.ui.settings

import com.seldezo.client.accounts.AccountManager
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.SettingsProvider
import com.seldezo.client.core.analytics.Analytics
import com.seldezo.ui.ImagePickCallback
import com.seldezo.ui.lifecycle.ViewEnvironment
import com.seldezo.ui.settings.notifications.SoundFilesStore

interface SettingsEnvironment: ViewEnvironment {

    /**
     * Nullable, like accountManager and packageName, so readers must handle its absence.
     */
    val notificationSettings: SoundFilesStore?
    val accountManager: AccountManager?
    val appSettings: SettingsProvider
    val alertPlayer: Alerter
    val options: Analytics
    /**
     * DeferredSettingObserver posts setting change callbacks to this dispatcher.
     */
    val runner: Dispatcher
    val packageName: String?

    fun refresh()

    fun addListener(listener: ConnectionState)
    fun setController(controller: ImagePickCallback)
}
