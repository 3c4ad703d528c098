/*
 * Push-to-talk button for overlay taps, created in toggle mode with the overlay source. Every
 * override returns a fixed value: inactive, enabled, valid, writable, and a constant display name.
 */
package com.seldezo.ui.overlay

import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ButtonMode
import com.seldezo.platform.ptt.ButtonSource

class OverlayTalkRequest(
    id: String?,
    name: String?
) : PttButton(id, name, ButtonMode.TOGGLE, ButtonSource.Overlay, true) {
    override fun isActive() = false

    override fun isEnabled() = true

    override fun usesNameAsId() = true

    override fun isValid() = true

    override fun isReadOnly(): Boolean = false

    override fun getDisplayName(): String = "XOLO"

}
