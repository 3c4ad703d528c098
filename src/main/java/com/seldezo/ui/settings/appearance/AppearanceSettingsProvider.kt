/*
 * Implements AppearanceSettings by delegating the shared environment members to a private
 * SettingsViewModelImpl. It adds the screen orientation from SeldezoBase and one replaceable
 * callback for language and text changes. That callback is wrapped in its own SettingsEventRelay
 * and registered directly with SeldezoBase, so it is tracked in languageRelay rather than in the
 * delegate's listener list.
 */
package com.seldezo.ui.settings.appearance

import androidx.lifecycle.MutableLiveData
import com.seldezo.client.accounts.AccountManager
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.SettingsProvider
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.analytics.Analytics
import com.seldezo.platform.AppGlobals
import com.seldezo.ui.ImagePickCallback
import com.seldezo.ui.SeldezoBase
import com.seldezo.ui.settings.ConnectionState
import com.seldezo.ui.settings.SettingsEventRelay
import com.seldezo.ui.settings.SettingsViewModelImpl
import com.seldezo.ui.settings.notifications.SoundFilesStore

class AppearanceSettingsProvider: AppearanceSettings
{
    override fun createLiveData(id: String): MutableLiveData<Any?>
    {
        return settings.createLiveData(id)
    }

    override fun createLiveDataWithValue(
        id: String, value: Any?): MutableLiveData<Any?>
    {
        return settings.createLiveDataWithValue(id, value)
    }

    override fun addListener(events: ConnectionState)
    {
        settings.addListener(events)
    }

    override fun setController(callback: ImagePickCallback)
    {
        settings.setController(callback)
    }

    override val appSettings: SettingsProvider
        get() = settings.appSettings

    override val alertPlayer: Alerter
        get() = settings.alertPlayer

    override val config: MessageFormatter?
        get() = settings.config

    override val runner: Dispatcher
        get() = settings.runner

    override val packageName: String?
        get() = settings.packageName

    override val options: Analytics
        get() = settings.options

    // Read from AppGlobals on each access rather than through the delegate, which reads the same
    // source.
    override val preferences: AppLog
        get() = AppGlobals.getFileStore()

    override val accountManager: AccountManager?
        get() = settings.accountManager

    // Unregisters only the relays made by addListener; the relay from addEnvironmentCallback stays
    // registered until removeEnvironmentCallback is called.
    override fun refresh()
    {
        settings.refresh()
    }

    override val notificationSettings: SoundFilesStore?
        get() = settings.notificationSettings

    override val currentOrientation: Int get() = SeldezoBase.getInstance().displayRotation

    // Holds the single relay registered by addEnvironmentCallback, or null when none is
    // registered.
    private var languageRelay: SettingsEventRelay? = null

    override fun addEnvironmentCallback(callback: () -> Unit) {
        // Dropping any earlier relay first keeps at most one registered, so a second call replaces
        // the first callback instead of adding another.
        removeEnvironmentCallback()
        val relay = SettingsEventRelay(LanguageChangeListener(callback))
        SeldezoBase.addListener(relay)
        languageRelay = relay
    }

    override fun removeEnvironmentCallback() {
        // Calling this with nothing registered does nothing.
        languageRelay?.let { SeldezoBase.removeListener(it) }
        languageRelay = null
    }

    /** Runs callback on the language event (100) and when the texts are reloaded. */
    private class LanguageChangeListener(private val callback: () -> Unit) : ConnectionState {
        override fun onEventCode24() {}
        override fun onEventCode41() {}
        override fun onEventCode43() {}
        override fun onEventCode100() = callback()
        override fun onEventCode127() {}
        override fun onRefresh() = callback()
        override fun onAppInitialized() {}
    }

    // Created along with this object; every delegated member reads from this one instance.
    private val settings = SettingsViewModelImpl()
}
