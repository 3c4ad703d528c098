package com.seldezo.platform.timer

import com.seldezo.client.core.Dispatcher
import com.seldezo.platform.PowerManagerImpl
import com.seldezo.ui.SeldezoBase

/**
 * A timer whose tasks run on the UI runner.
 */
class UiTimer : Timer() {
    /**
     * Returns SeldezoBase.getInstance(); the power manager is only the receiver of run.
     */
    override val runner: Dispatcher
        get() = PowerManagerImpl.get().run { SeldezoBase.getInstance() }
}
