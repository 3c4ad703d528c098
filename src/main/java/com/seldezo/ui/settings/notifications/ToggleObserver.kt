/*
 * Applies a changed Boolean to a view holder chosen by kind. Kinds 0 and 1 set a checked state, 2
 * sets the spinner's enabled state, 3 sets a switch's check and 4 sets its enabled state inverted.
 * Any other kind throws.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.Observer

class ToggleObserver(
    private val kind: Int,
    private val target: Any,
) : Observer<Any?> {
    override fun onChanged(enabled: Any?) {
        when (kind) {
            0 -> (target as CustomSoundViewHolder).setChecked(enabled as Boolean?)
            1 -> (target as SoundViewHolder).setChecked(enabled as Boolean?)
            2 -> (target as SpinnerViewHolder).applyEnabled(enabled as Boolean?)
            3 -> (target as SwitchItemViewHolder).switchView.isChecked = (enabled as Boolean)
            4 -> (target as SwitchItemViewHolder).switchView.isEnabled = !(enabled as Boolean)
            else -> throw NullPointerException()
        }
    }
}
