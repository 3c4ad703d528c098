/*
 * Turns a setting change into a call to action that is posted on the presenter's environment
 * runner instead of running inline.
 */
package com.seldezo.ui.settings

import com.seldezo.client.core.SettingObserver

class DeferredSettingObserver(
    private val owner: SettingsPresenter,
    @JvmField val action: () -> Unit): SettingObserver {

    override fun onChanged() {
        SettingsPresenter.getEnvironment(owner).runner.post {
            action()
        }
    }
}
