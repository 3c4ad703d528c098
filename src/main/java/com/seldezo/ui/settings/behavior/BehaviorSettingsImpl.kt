/*
 * Supplies the behavior settings screen with its environment: most shared members delegate to one
 * private SettingsViewModelImpl, while the overlay, battery and always-on checks query platform
 * helpers directly. The view model reads settings, config, the runner and the other services
 * through this object, and receives event callbacks through setListener, which goes into the same
 * listener list as addListener.
 */
package com.seldezo.ui.settings.behavior

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.seldezo.client.accounts.AccountManager
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.ConfigSet
import com.seldezo.client.core.SettingsProvider
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.analytics.Analytics
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.DeviceInfo
import com.seldezo.platform.OverlayPermissions
import com.seldezo.platform.isBatteryOptimizationIgnored
import com.seldezo.ui.ImagePickCallback
import com.seldezo.ui.overlay.OverlayControllerHolder
import com.seldezo.ui.settings.ConnectionState
import com.seldezo.ui.settings.SettingsViewModelImpl
import com.seldezo.ui.settings.notifications.SoundFilesStore

class BehaviorSettingsImpl : BehaviorSettingsProvider {
    /**
     * One instance per provider; every delegated getter and call below reads from it, so they all
     * see the same state.
     */
    private val settings = SettingsViewModelImpl()

    override fun canDrawOverlays(): Boolean = OverlayControllerHolder.getController().canDraw()

    /**
     * True when the app is not exempt from battery optimization, so the inverse of
     * isBatteryOptimizationIgnored for the app context.
     */
    override fun needsBatteryOptimizationFix(): Boolean = !isBatteryOptimizationIgnored(AppGlobals.getAppContext())

    /**
     * True only if a network object exists and allows offline, the device runs Android Q or later,
     * and the overlay cannot be drawn; a null network yields false.
     */
    override fun isAlwaysOnSupported(): Boolean = AppGlobals.getNetwork()?.isOfflineAllowed() == true && DeviceInfo.isAndroidQOrLater() && !OverlayPermissions.canDrawOverlay(AppGlobals.getAppContext())

    override fun requestOverlayPermission(activity: Activity) = OverlayControllerHolder.getController().requestPermission(activity)

    override fun createLiveData(id: String): MutableLiveData<Any?> = settings.createLiveData(id)

    /**
     * Builds a new MutableLiveData holding value directly, without going through
     * settings.createLiveData as createLiveData does.
     */
    override fun createLiveDataWithValue(id: String, value: Any?): MutableLiveData<Any?> = MutableLiveData(value)

    override val appSettings: SettingsProvider
        get() = settings.appSettings

    override val preferences: AppLog
        get() = AppGlobals.getFileStore()

    override fun addListener(events: ConnectionState) = settings.addListener(events)

    override fun setController(callback: ImagePickCallback) = settings.setController(callback)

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

    override val accountManager: AccountManager?
        get() = settings.accountManager

    override val notificationSettings: SoundFilesStore
        get() = settings.notificationSettings

    override fun refresh() = settings.refresh()

    /**
     * Wraps the lambda in a BehaviorEventListener and registers it through the same
     * settings.addListener path as addListener.
     */
    override fun setListener(listener: () -> Unit) = settings.addListener(BehaviorEventListener(listener))
}
