package com.seldezo.ui.zenvovo

import com.seldezo.platform.plugins.PlugInEnvironment

class EnvironmentCallback(
    private val plugin: ZenvovoPlugin,
    private val environment: PlugInEnvironment)
    : b.d.a.a.b.t.b_2 {

    override fun b() {
        environment.coreLog.info("(MDA) Disconnected")
    }

    override fun a(resultCode: b.d.a.a.c.d_2?) {
        environment.coreLog.warning("(MDA) Connection failed")
    }

    override fun a() {
        environment.coreLog.info("(MDA) Connected")
        // The start callback runs once because it is cleared here, but subscribe() runs on every
        // connect.
        plugin.pendingOnComplete?.invoke()
        plugin.pendingOnComplete = null
        plugin.subscribe()
    }
}
