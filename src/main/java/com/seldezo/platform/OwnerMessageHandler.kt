/*
 * On message code 1, calls onChanged on each observer of the owner while holding the observer
 * collection's lock; other codes are ignored.
 */
package com.seldezo.platform

import android.os.Message

class OwnerMessageHandler(val owner: PushTokenProvider) : MessageDispatcher {
    override fun receiveMessage(message: Message?) {
        val what = message?.what
        if (what != null && what == 1) {
            synchronized(owner.getObservers(), {
                for (observer in owner.getObservers()) {
                    observer.onChanged()
                }
            })
        }
    }

    override fun postRunnable(runnable: Runnable?) {
    }
}
