/*
 * Sends an import result to the UI thread: SUCCESS runs UiTaskRunnable code 14, any other result
 * runs code 15, and nothing happens once the activity is dead.
 */
package com.seldezo.ui

internal class ProfileResultCallback(@JvmField val activity: MeshUserProfileActivity) : (ImportResult) -> Unit {

    override fun invoke(result: ImportResult) {
        if (!activity.isAlive) {
            return
        }
        if (result == ImportResult.SUCCESS) {
            activity.runOnUiThread(UiTaskRunnable(14, this))
        } else {
            activity.runOnUiThread(UiTaskRunnable(15, this))
        }
    }
}
