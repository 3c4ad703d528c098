/*
 * Ignores the import result and runs UiTaskRunnable code 12 on the activity's UI thread.
 */
package com.seldezo.ui

class ProfileLayoutCallback(@JvmField val activity: MeshBaseProfileActivity<*>) : Function1<ImportResult, Unit> {
    override fun invoke(importResult: ImportResult) {
        activity.runOnUiThread(UiTaskRunnable(12, this))
    }
}
