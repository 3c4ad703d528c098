package com.seldezo.core

import android.content.Context
import app.ui.mode.UiModeStoreImpl
import com.seldezo.client.core.ClientConfig
import com.seldezo.client.core.AppLog
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.AppServices
import com.seldezo.platform.DefaultPlatformServices
import com.seldezo.platform.MemoryLog
import com.seldezo.platform.NullLogger
import com.seldezo.platform.PlatformEnvironment
import com.seldezo.platform.PlatformServices
import com.seldezo.platform.ServiceLocator
import com.seldezo.ui.addon.AddOnManager

/**
 * The core's view of the app: SeldezoBaseApplication sets the context, the config, the
 * environment and the platform services here in its init block. Setting them hands them on to
 * AppServices, AppGlobals and ServiceLocator, which the rest of the code reads.
 */
object CoreServices {

    /** The application context. */
    @JvmStatic
    var context: Context? = null
        set(value) {
            field = value
            if (value != null) {
                AppServices.appContext = value
                com.seldezo.platform.appContext = value
                com.seldezo.platform.uiRunner = AppGlobals.uiRunner
                com.seldezo.platform.uiManager = UiModeStoreImpl()
                com.seldezo.platform.addOnRegistry = AddOnManager()
                // The app log replaces the silent default as soon as the app exists.
                if (com.seldezo.platform.fileStore is NullLogger) {
                    com.seldezo.platform.fileStore = MemoryLog(true)
                }
            }
        }

    /** The app config; the same object as AppServices.config. */
    @JvmStatic
    var config: ClientConfig? = null
        set(value) {
            field = value
            if (value != null) {
                AppGlobals.config = value
                AppServices.settings = value
                AppServices.theme = value
                AppServices.uiSettings = value
                AppServices.appearance = value
                PlatformServices.theme = value
                ServiceLocator.config = value
            }
        }

    private var environment: PlatformEnvironment? = null
    private var platform: DefaultPlatformServices? = null

    @JvmStatic
    fun setEnvironment(environment: PlatformEnvironment) {
        this.environment = environment
    }

    @JvmStatic
    fun setPlatform(platform: DefaultPlatformServices) {
        this.platform = platform
    }

    @JvmStatic
    fun getLogger(): AppLog = AppServices.getLogger()
}
