package com.seldezo.ui

import android.view.View
import net.beltator.R

/**
 * Handles a long click on the send image button.
 */
internal class SendImageLongClickListener internal constructor(private val parent: HistoryPanel) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        parent.menuHandler.handleMenuItem(parent.activity, R.id.menu_send_image, parent.contact, parent.anchorView)
        // Returning true consumes the long click, so no regular click follows.
        return true
    }
}
