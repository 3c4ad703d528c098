package com.seldezo.platform.ptt

import app.contacts.Channel
import com.seldezo.client.core.PttButton
import com.seldezo.platform.SystemInformation

/**
 * Special button subclass. Returned by [EmergencyButtonFactory].
 * By the design of [EmergencyButton] the app can filter out these buttons just by
 * type, it doesn't need to compare other properties.
 */
class EmergencyButton(
	private val hardwareButton: HardwarePttButton
) : HardwarePttButton(
	hardwareButton.id,
	hardwareButton.name,
	hardwareButton.mode,
	hardwareButton.isCompareNameAsId()
) {
	override fun getHandler(): ButtonSource? = ButtonSource.Emergency // Important! This button should be treated as if it was a ButtonHandler.Emergency button.

	/**
	 * The real pressed button.
	 */
	fun getHardwareButton(): HardwarePttButton {
		return hardwareButton
	}

	/**
	 * Reports pinned and assigned unconditionally, whatever the wrapped button says.
	 */
	override fun isPinned(): Boolean = true

	/**
	 * Available only when smv is 0.
	 */
	override fun isAvailable(smv: Int): Boolean = smv == 0

	override fun isAssigned(): Boolean = true

	/**
	 * Decides if an [EmergencyButton] should be created or not.
	 * It is created only for a channel that is present and not silent, and only
	 * if the original button is one of the buttons this app can understand.
	 */
	companion object EmergencyButtonFactory {
		fun toEmergencyButton(button: PttButton?, channel: Channel?): EmergencyButton? {
			// A null channel gives null here, not false, so no button is made without a channel.
			// Silent channels are skipped as well.
			if (button is HardwarePttButton && channel?.isListenOnly == false) {
				if (isHandledButton(button)) {
					return EmergencyButton(button)
				}
			}
			return null
		}

		fun isHandledButton(button: HardwarePttButton?): Boolean {
			if (button == null) {
				return false
			}
			// A pressed button counts as handled on any device. The vendor key checks below apply
			// only when it is not pressed.
			if (button.isPressed) {
				return true
			}

			return (SystemInformation.isXpDevice() && button.keyCode == XpModels.getModelKeyCode())
					|| (GalmerioButtons.isGalmerio() && button.keyCode == GalmerioButtons.getCameraKeyCode())
					|| SeldezoButtons.isSeldezoPttButton(button)
					|| (S700Device.isS700() && button.keyCode == 5001)
					|| TeloButtons.isTeloHardwareButton(button)
					|| InricoButtons.isInricoButton(button)
					|| RuggearButtons.isSosButton(button)
					|| SpectralinkButtons.isPanicButton(button)
		}
	}
}
