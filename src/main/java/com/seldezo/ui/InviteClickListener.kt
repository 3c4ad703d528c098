package com.seldezo.ui

import android.view.View
import com.seldezo.ui.events.EventBus
import lib.core.events.AppEvent

/**
 * Stateless singleton shared by all invite buttons. A click only publishes an app event, and bus
 * subscribers decide what happens.
 */
object InviteClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.send(AppEvent(174))
    }
}
