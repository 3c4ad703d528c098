/*
 * A long press requests deletion on the view model and consumes the event only when a model
 * exists.
 */
package com.seldezo.ui.settings.notifications

import android.view.View

internal class ItemLongClickListener(private val owner: CustomSoundFileViewModel?) :
    View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        owner?.requestDelete()
        return owner != null
    }
}
