/*
 * Binds a sound setting row, made of a label, a summary line and three icon buttons, to the view
 * model's LiveData. onBind draws the current values and then observes each LiveData with the
 * shared lifecycle. onUnbind removes those observers so a recycled row stops following its old
 * item.
 */
package com.seldezo.ui.settings.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.seldezo.ui.ImageLoaderFacade
import com.seldezo.ui.IconStyle
import net.beltator.R

class SoundItemViewHolder(
    private val lifecycle: LifecycleOwner,
    inflater: LayoutInflater,
    parent: ViewGroup
): SettingsViewHolder(inflater.inflate(R.layout.settings_notification_item, parent, false)) {
    private val label = itemView.findViewById<TextView>(R.id.setting_label)
    private val customText = itemView.findViewById<TextView>(R.id.custom_sound_text)
    internal val vibrateButton = itemView.findViewById<ImageView>(R.id.vibrate_button)
    internal val soundButton = itemView.findViewById<ImageView>(R.id.sound_button)
    internal val detailsButton = itemView.findViewById<ImageView>(R.id.details_button)

    init {
        // The row and each button get a listener carrying its own number and this holder.
        itemView.setOnClickListener(SettingsClickListener(2, this))
        vibrateButton.setOnClickListener(SettingsClickListener(3, this))
        soundButton.setOnClickListener(SettingsClickListener(4, this))
        detailsButton.setOnClickListener(SettingsClickListener(5, this))
    }

    override fun onBind(item: Any?) {
        val soundItem = item as SoundSettingViewModel?
        val showDivider = soundItem?.isDetailEnabled == true
        this.setDividerVisible(showDivider)
        label.text = soundItem?.title?.value
        this.updateCustomText(soundItem?.summary?.value)
        soundItem?.summary?.observe(lifecycle) {
            updateCustomText(it)
        }
        // vibrateIcon drives the vibrate button, volumeIcon the sound button, and musicIcon the
        // details button.
        updateButton(this.vibrateButton, soundItem?.vibrateIcon?.value)
        updateButton(this.soundButton, soundItem?.volumeIcon?.value)
        updateButton(this.detailsButton, soundItem?.musicIcon?.value)
        soundItem?.vibrateIcon?.observe(lifecycle) {
            updateButton(this.vibrateButton, it)
        }
        soundItem?.volumeIcon?.observe(lifecycle) {
            updateButton(this.soundButton, it)
        }
        soundItem?.musicIcon?.observe(lifecycle) {
            updateButton(this.detailsButton, it)
        }
    }

    override fun onUnbind(item: Any?) {
        // The cast can be non-null because bind never unbinds a null item.
        val soundItem = item as SoundSettingViewModel
        soundItem.vibrateIcon.removeObservers(lifecycle)
        soundItem.summary.removeObservers(lifecycle)
        soundItem.volumeIcon.removeObservers(lifecycle)
        soundItem.musicIcon.removeObservers(lifecycle)
    }

    internal fun updateCustomText(summary: String?) {
        customText.text = summary
        // A null or empty summary hides the line with GONE, freeing its space.
        val visibility = if (summary.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Visibility is set only when it actually changes.
        if (customText.visibility != visibility) {
            customText.visibility = visibility
        }
    }

    internal fun updateButton(button: ImageView, iconState: IconState?) {
        // The button is enabled only when a state exists and reports enabled.
        button.isEnabled = iconState?.isEnabled == true
        // INVISIBLE keeps the slot so the other buttons don't shift. A state whose isEnabled is
        // false stays visible but disabled and gets the grey style.
        if (iconState == null || iconState is EmptyIconState) {
            button.visibility = View.INVISIBLE
        } else {
            button.visibility = View.VISIBLE
            if (iconState.isEnabled) {
                ImageLoaderFacade.applyViewText(button, iconState.iconName)
            } else {
                ImageLoaderFacade.applyViewTextStyled(button, iconState.iconName, IconStyle.GREY, 0)
            }
        }
    }
}
