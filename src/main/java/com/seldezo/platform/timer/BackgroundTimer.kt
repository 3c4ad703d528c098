/*
 * Timer whose callbacks run on the power manager's background runner, looked up on each access.
 */
package com.seldezo.platform.timer

import com.seldezo.client.core.Dispatcher
import com.seldezo.platform.PowerManagerImpl

class BackgroundTimer : Timer() {
    override val runner: Dispatcher
        get() = PowerManagerImpl.get().backgroundRunner
}
