package com.seldezo.ui

import com.seldezo.platform.AppServices
import com.seldezo.platform.ConfigStore

/**
 * Writes the app config to the config store (under "config", where SeldezoBaseApplication reads
 * it at start). Runs on the scheduler a while after the last change.
 */
object SaveConfigTask : Runnable {
    override fun run() {
        try {
            val data = AppServices.config.configText
            ConfigStore.getInstance().write("config", data)
        } catch (e: Throwable) {
            AppServices.logger().error("Failed to save the app config data", e)
        }
    }
}
