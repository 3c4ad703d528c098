package com.seldezo.ui.settings.notifications

import androidx.lifecycle.Observer

/**
 * kind picks the target type and the action. A target that does not match its kind fails the cast.
 * Any unknown kind throws.
 */
class DispatchingObserver(
    private val kind: Int,
    private val target: Any,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> (target as VolumeViewHolder).seekBar.progress = value as Int
            1 -> (target as SettingsNotificationsAdapter).notifyItemInserted(value as Int)
            2 -> (target as SettingsNotificationsAdapter).notifyItemRemoved(value as Int)
            3 -> (target as SpinnerViewHolder).applySelection(value as Int?)
            else -> throw NullPointerException()
        }
    }

    companion object {
        /** An item was inserted at the value's position (SettingsNotificationsAdapter). */
        const val ITEM_SELECTION = 1

        /** The item at the value's position was removed (SettingsNotificationsAdapter). */
        const val ITEM_UNSELECTED = 2
    }
}
