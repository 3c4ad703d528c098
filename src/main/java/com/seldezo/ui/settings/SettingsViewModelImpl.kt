/*
 * Supplies settings screens with app services and event wiring. Most services are read once from
 * AppGlobals, ServiceLocator or SystemInformation when the object is built, and the getters then
 * return those values. preferences and accountManager are looked up again on every read.
 * addListener wraps each ConnectionState in a SettingsEventRelay registered with SeldezoBase, and
 * refresh unregisters all of them.
 */
package com.seldezo.ui.settings

import androidx.lifecycle.MutableLiveData
import com.seldezo.client.accounts.AccountManager
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.SettingsProvider
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.ServiceLocator
import com.seldezo.client.core.analytics.Analytics
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.SystemInformation
import com.seldezo.ui.ImagePickCallback
import com.seldezo.ui.ListUtils
import com.seldezo.ui.UiEventListener
import com.seldezo.ui.SeldezoBase
import com.seldezo.ui.settings.notifications.NotificationSounds
import com.seldezo.ui.settings.notifications.SoundFilesStore

class SettingsViewModelImpl: SettingsEnvironment
{
    // Each call returns a new MutableLiveData with no value, and nothing is cached by id, so two
    // calls with the same id never share data.
    override fun createLiveData(id: String): MutableLiveData<Any?>
    {
        return MutableLiveData()
    }

    override fun createLiveDataWithValue(
        id: String, value: Any?): MutableLiveData<Any?>
    {
        return MutableLiveData(value)
    }

    // Each relay is registered with SeldezoBase and also kept here, so refresh can unregister it
    // later.
    override fun addListener(events: ConnectionState)
    {
        val listener = SettingsEventRelay(events)
        SeldezoBase.addListener(listener)
        listeners.add(listener)
    }

    // Starts a file pick through ListUtils with the application context and the given callback.
    override fun setController(callback: ImagePickCallback)
    {
        val context = AppGlobals.getAppContext()
        ListUtils.startFilePick(context, callback)
    }

    // After this, events no longer reach any ConnectionState added earlier. If the same one was
    // added twice, two relays were registered, and both are removed here.
    override fun refresh()
    {
        for (listener in listeners)
        {
            SeldezoBase.removeListener(listener)
        }
        listeners.clear()
    }

    override val appSettings: SettingsProvider
        get() = settingsProvider

    // contacts is read once at construction; if it was null then, every read of this property
    // throws NullPointerException.
    override val alertPlayer: Alerter
        get() = contacts!!

    override val config: MessageFormatter
        get() = messageFormatter

    override val runner: Dispatcher
        get() = uiRunner

    override val packageName: String
        get() = appPackageName

    override val preferences: AppLog
        get() = AppGlobals.getFileStore()

    override val options: Analytics
        get() = analytics

    // Null when AppGlobals has no network at the moment of the read.
    override val accountManager: AccountManager?
        get() = AppGlobals.getNetwork()?.accountManager

    override val notificationSettings: SoundFilesStore
        get() = soundFiles

    private val settingsProvider: SettingsProvider = AppGlobals.getConfig()
    private val messageFormatter: MessageFormatter = AppGlobals.getDeviceInfo()
    private val uiRunner: Dispatcher = AppGlobals.getUiRunner()
    private val analytics: Analytics = ServiceLocator.getCallHandler()
    private val contacts: Alerter? = AppGlobals.getContacts()
    private val listeners: ArrayList<UiEventListener> = ArrayList()
    private val soundFiles: SoundFilesStore = NotificationSounds
    private val appPackageName: String = SystemInformation.getPackageName()
}
