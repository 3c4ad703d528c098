package com.seldezo.plugins

/**
 * Atomic integer generator.
 */
class NotificationIdGenerator internal constructor() {

    /**
     * Increments and gets the current value.
     */
    private fun incrementAndGet(): Int = synchronized(PlugInNotificationStatusBarImpl.idLock) {
        // The counter and lock are shared with PlugInNotificationStatusBarImpl; the counter starts
        // at Short.MAX_VALUE + 1, so the first ID is 32769.
        ++PlugInNotificationStatusBarImpl.idCounter
    }

    companion object {

        /**
         * Gets the next ID.
         */
        fun nextId(generator: NotificationIdGenerator): Int = generator.incrementAndGet()

    }

}
