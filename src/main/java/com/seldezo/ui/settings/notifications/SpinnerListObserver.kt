/*
 * Pushes each new label list into the holder's spinner through updateSpinner, together with its
 * item.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.Observer

internal class SpinnerListObserver(
    private val item: SoundChoiceItem,
    private val holder: SpinnerViewHolder
) : Observer<List<String>> {
    override fun onChanged(value: List<String>?) {
        holder.updateSpinner(item, value)
    }
}
