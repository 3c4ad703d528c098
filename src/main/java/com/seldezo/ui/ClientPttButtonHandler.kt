/*
 * Turns each handled PTT button into app event 118 posted to AppServices.client; the event is
 * dropped while that client is null.
 */
package com.seldezo.ui

import lib.core.events.AppEvent
import com.seldezo.client.core.ConfigItem
import com.seldezo.platform.AppServices
import com.seldezo.platform.buttons.ButtonsManager
import com.seldezo.pttbuttons.PttButton

class ClientPttButtonHandler(config: ConfigItem) : ButtonsManager(config) {
    public override fun handleButton(buttonData: PttButton) {
        AppServices.client?.postEvent(AppEvent(118, buttonData))
    }
}
