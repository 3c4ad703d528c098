/*
 * Refreshes the profile activity's menu each time it is invoked.
 */
package com.seldezo.ui

internal class ProfileCallback(private val activity: MeshBaseProfileActivity<*>) : Function0<Unit> {
    override fun invoke() {
        activity.refreshMenu()
    }
}
