package com.seldezo.platform.buttons

import com.seldezo.client.core.ButtonMode
import com.seldezo.platform.ptt.HardwarePttButton

/**
 * A hardware key PTT button as the button screens and the PTT broadcast receiver see it
 * ([HardwarePttButton]): its name is the key code, it may be hidden from the buttons list, and it
 * may latch (a press holds the talk until the next press).
 */
interface PttChannel {
	fun getId(): String?

	/** The key code, or -1 when the name is not one. */
	fun getKeyCode(): Int

	fun isHidden(): Boolean

	fun setHidden(value: Boolean)

	fun isVisible(): Boolean

	fun isLatched(): Boolean

	fun setLatched(value: Boolean)

	fun isLatchable(): Boolean

	fun setLatchable(value: Boolean)

	companion object {
		/**
		 * A hardware key button with [id] for the key code in [keyName] (null for no key), talking
		 * in [mode]; [visible] false hides it from the buttons list.
		 */
		@JvmStatic
		operator fun invoke(id: String?, keyName: String?, mode: ButtonMode, visible: Boolean): HardwarePttButton {
			val button = HardwarePttButton(id, keyName, mode, true)
			button.setHidden(!visible)
			return button
		}
	}
}
