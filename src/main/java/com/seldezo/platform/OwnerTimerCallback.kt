/*
 * Each change replaces the pending message 1 with a new one 1000 ms out, so a burst of changes
 * produces one message.
 */
package com.seldezo.platform

import com.seldezo.client.core.SettingObserver

class OwnerTimerCallback(val owner: PushTokenProvider) : SettingObserver {
    override fun onChanged() {
        owner.getHandler().removeMessages(1)
        owner.getHandler().sendEmptyMessageDelayed(1, 1000)
    }
}
