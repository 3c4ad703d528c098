package com.seldezo.ui.rennotia

import com.seldezo.platform.input.ButtonEvent
import com.seldezo.platform.input.PressType
import com.seldezo.platform.ptt.RennoTiaButton

/**
 * This runs when the 500 ms button-down filter expires without being stopped, and emits PRESSED.
 * An unlisted button gets a placeholder RennoTia button.
 */
internal class ButtonPressTask(private val owner: RennoTiaManager, private val buttonId: Int) : Runnable {
    override fun run() {
        owner.buttonFilter.stop()
        val buttonName = RennoTiaButton.nameOf(buttonId)
        val button = owner.buttons.findButton(buttonName) ?: RennoTiaButton(buttonName, "RennoTia", true)
        owner.pttKeyProcessor.onEvent(ButtonEvent(button, PressType.PRESSED))
    }
}
