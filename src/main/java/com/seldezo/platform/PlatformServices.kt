package com.seldezo.platform

import com.seldezo.client.core.ClientConfig
import com.seldezo.client.core.ClientSession
import com.seldezo.ui.LocaleManager

/** The services some menus reach under this name: the same ones as [AppServices]. */
object PlatformServices {

    /** The config the menus read their theme from; set with it by CoreServices. */
    @get:JvmName("themeValue")
    @set:JvmName("themeValue")
    lateinit var theme: ClientConfig

    @JvmStatic
    fun getStrings(): LocaleManager = AppServices.localeManager

    @JvmStatic
    fun getClient(): ClientSession? = AppServices.client

    @JvmStatic
    fun getConfig(): ClientConfig = AppServices.config
}
