/*
 * Renders one custom sound file row: the file name, a radio button for the selected file, an error
 * line with a red icon, and a delete menu. onBind draws the current values, then observes enabled,
 * errorMessage and the confirming flag. The confirming observer calls showMenu, which opens or
 * dismisses the dialog held in menu. onUnbind must receive the same item so it can remove those
 * observers.
 */
package com.seldezo.ui.settings.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.seldezo.platform.ServiceLocator
import com.seldezo.ui.IconStyle
import com.seldezo.ui.ImageLoaderFacade
import com.seldezo.ui.MenuDialog
import net.beltator.R

class CustomSoundViewHolder(
    private val lifecycleOwner: LifecycleOwner,
    inflater: LayoutInflater,
    parent: ViewGroup
) : SettingsViewHolder(
    inflater.inflate(
        R.layout.settings_notifications_custom_sound_item,
        parent,
        false
    )
) {
    private val textView = itemView.findViewById<TextView>(R.id.text)
    /**
     * Holds the open delete dialog so that a false confirming value can dismiss it; it is null
     * when no dialog is shown.
     */
    private var menu: MenuDialog? = null
    private val radioButton = itemView.findViewById<RadioButton>(R.id.radio)
    /**
     * The error icon is sized to the text size in pixels.
     */
    private val errorText = itemView.findViewById<TextView>(R.id.error_text).apply {
        setCompoundDrawables(ImageLoaderFacade.helper.getDrawable("ic_error", IconStyle.RED, textSize.toInt()), null, null, null)
    }

    override fun onBind(item: Any?) {
        val data = item as CustomSoundFileViewModel?
        itemView.setOnClickListener(SettingsClickListener(1, data))
        itemView.setOnLongClickListener((ItemLongClickListener(data)))
        setChecked(data?.enabled?.value)
        data?.enabled?.observe(lifecycleOwner, ToggleObserver(0, this))
        textView.text = data?.getFileName()
        setError(data?.errorMessage?.value)
        data?.errorMessage?.observe(lifecycleOwner, SettingsChangeObserver(4, this))
        data?.getConfirming()?.observe(lifecycleOwner, CheckedObserver(this, data))
    }

    override fun onUnbind(item: Any?) {
        val data = item as CustomSoundFileViewModel
        data.enabled.removeObservers(lifecycleOwner)
        data.errorMessage.removeObservers(lifecycleOwner)
        data.getConfirming().removeObservers(lifecycleOwner)
    }

    fun showMenu(
        visible: Boolean,
        delete: CharSequence?,
        item: CustomSoundFileViewModel?
    ) {
        if (!visible) {
            menu?.dismiss()
            menu = null
            return
        }

        // The dialog gets an empty title, and the light-theme flag is read from config each time
        // it is shown.
        menu = InfoMenu(delete, item, true, true).apply {
            showDialog(
                itemView.context,
                "",
                R.layout.menu_check,
                ServiceLocator.config.lightTheme().value as Boolean
            )
        }
    }

    /**
     * A null or false value hides the radio button but keeps its space (INVISIBLE), so the row
     * layout does not shift.
     */
    internal fun setChecked(checked: Boolean?) {
        radioButton.isChecked = checked == true
        radioButton.visibility =
            (if (radioButton.isChecked) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * A null or empty message removes the error line entirely (GONE).
     */
    internal fun setError(message: CharSequence?) {
        errorText.text = message
        errorText.visibility = (if (!message.isNullOrEmpty()) View.VISIBLE else View.GONE)
    }
}
