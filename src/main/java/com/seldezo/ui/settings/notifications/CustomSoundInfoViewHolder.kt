/*
 * Shows a CustomSoundItem's message in a row and underlines where the item's path appears in it.
 * onBind sets a click listener, renders the current message once, then registers a
 * TextChangedObserver on message. onUnbind removes those observers, so it must receive the item
 * that was bound.
 */
package com.seldezo.ui.settings.notifications

import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import net.beltator.R

class CustomSoundInfoViewHolder(
    private val lifecycleOwner: LifecycleOwner,
    inflater: LayoutInflater,
    parent: ViewGroup
) : SettingsViewHolder(
    inflater.inflate(
        R.layout.settings_notification_custom_sound_info_item,
        parent,
        false
    )
) {
    private val textView = itemView.findViewById<TextView>(R.id.text)

    override fun onBind(item: Any?) {
        val data = item as CustomSoundItem?
        itemView.setOnClickListener(ItemClickListener(this, data))
        highlightMatch(data?.message?.value, data)
        data?.message?.observe(lifecycleOwner, TextChangedObserver(this, data))
    }

    override fun onUnbind(item: Any?) {
        val data = (item as CustomSoundItem)
        data.message.removeObservers(lifecycleOwner)
    }

    /**
     * A null item clears the text; otherwise the message is shown, with a span only when the path
     * is found.
     */
    internal fun highlightMatch(message: String?, item: CustomSoundItem?) {
        if (item == null) {
            textView.text = null
            return
        }

        // indexOf finds only the first occurrence. For example, "Put files in /a/b" with path
        // "/a/b" gives 13, so indices 13 to 16 are underlined.
        val match = message?.indexOf(item.path, 0)
        if (message == null || match == null || match < 0) {
            textView.text = message
            return
        }

        val spannable = SpannableString(message)
        spannable.setSpan(
            UnderlineSpan(),
            match,
            match + item.path.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        textView.text = spannable
    }
}
