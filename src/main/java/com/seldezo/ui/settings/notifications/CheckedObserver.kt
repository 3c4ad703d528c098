/*
 * Passes each boolean change to showMenu, opening the delete menu on true and dismissing it on
 * false.
 */
package com.seldezo.ui.settings.notifications

import androidx.lifecycle.Observer

internal class CheckedObserver(private val owner: CustomSoundViewHolder, private val item: CustomSoundFileViewModel) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        owner.showMenu(value, item.deleteButtonText, item)
    }
}
