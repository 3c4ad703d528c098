package com.seldezo.platform

import android.content.Context

/** Keeps the device awake for a named piece of work (over [PowerManagerImpl]'s wake locks). */
class KeepAlive private constructor() {

    fun acquire(name: String) = PowerManagerImpl.getInstance().acquire(name)

    fun release(name: String) = PowerManagerImpl.getInstance().release(name)

    fun getContext(): Context = AppServices.appContext

    companion object {
        private val instance = KeepAlive()

        @JvmStatic
        fun get(): KeepAlive = instance
    }
}
