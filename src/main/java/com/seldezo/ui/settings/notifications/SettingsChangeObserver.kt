/*
 * Each instance is fixed to one kind at construction, so every LiveData-to-view link needs its own
 * observer. For example, SettingsNotificationsActivity observes its model title with kind
 * NOTIFICATIONS_ACTIVITY_TITLE and itself as target. The target is cast to the type that kind
 * expects, so a target of another type throws ClassCastException.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.Observer

// Routes a string update to the view or activity selected by kind.
class SettingsChangeObserver(val kind: Int, val target: Any): Observer<Any?> {

    /**
     * Kinds are plain integers checked only in onChanged; a value outside 0 to 11 throws
     * NullPointerException there.
     */
    companion object {

        const val VOLUME_TITLE = 0
        const val VOLUME_LABEL = 1
        const val BUTTON_LABEL = 2
        const val NOTIFICATIONS_ACTIVITY_TITLE = 3
        const val ERROR = 4
        const val NOTIFICATIONS_DETAIL_ACTIVITY_TITLE = 5
        const val SET_DETAIL_CHECKED = 6
        const val SECTION = 7
        const val SOUND_CUSTOM_TEXT = 8
        const val SOUND_TEXT = 9
        const val SPINNER_TITLE = 10
        const val SWITCH_TITLE = 11

    }

    /**
     * Kinds cast with String? accept null and clear the text. ERROR, SET_DETAIL_CHECKED,
     * SOUND_CUSTOM_TEXT and SOUND_TEXT cast to a non-null String, so a null value throws for them.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            VOLUME_TITLE -> (target as VolumeViewHolder).titleView.text = value as String?
            VOLUME_LABEL -> (target as VolumeViewHolder).labelView.text = value as String?
            BUTTON_LABEL -> (target as ButtonViewHolder).button.text = value as String?
            NOTIFICATIONS_ACTIVITY_TITLE -> (target as SettingsNotificationsActivity).title = value as String?
            ERROR -> (target as CustomSoundViewHolder).setError(value as String)
            NOTIFICATIONS_DETAIL_ACTIVITY_TITLE -> {
                (target as SettingsNotificationsDetailActivity).title = value as String?
            }
            SET_DETAIL_CHECKED -> (target as SettingsNotificationsDetailActivity).setSubtitleText(value as String)
            // The safe call skips the update when the holder has no titleView.
            SECTION -> (target as SectionViewHolder).titleView?.text = value as String?
            SOUND_CUSTOM_TEXT -> (target as SoundItemViewHolder).updateCustomText(value as String)
            SOUND_TEXT -> (target as SoundViewHolder).textView.text = value as String
            SPINNER_TITLE -> (target as SpinnerViewHolder).titleView.text = value as String?
            SWITCH_TITLE -> (target as SwitchItemViewHolder).switchView.text = value as String?
            else -> throw NullPointerException()
        }
    }
    
}
