package com.seldezo.platform

/** Named wake locks (over [PowerManagerImpl]). */
class WakeLockManager private constructor() {
    fun acquire(name: String) = PowerManagerImpl.getInstance().acquire(name)

    fun release(name: String) = PowerManagerImpl.getInstance().release(name)

    companion object {
        private val instance = WakeLockManager()

        @JvmStatic
        fun getInstance(): WakeLockManager = instance
    }
}
