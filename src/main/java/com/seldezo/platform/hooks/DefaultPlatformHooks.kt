/*
 * Supplies connection callbacks whose close and reset notifications do nothing and whose handler
 * is a new HttpClient on each call.
 */
package com.seldezo.platform.hooks

import android.annotation.SuppressLint
import app.transport.ConnectionCallbacks
import app.transport.MessageStore
import com.seldezo.platform.HttpClient

class DefaultPlatformHooks : ConnectionCallbacks {

    @SuppressLint("ObsoleteSdkInt")
    override fun onClosed() = Unit

    override fun onReset() = Unit

    override fun getHandler(): MessageStore = HttpClient()
}
