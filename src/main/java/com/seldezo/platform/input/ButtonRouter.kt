/*
 * Decides whether a pressed or released button is dispatched to the global button collection,
 * ignored, or left to later handlers. Press and release follow the same steps: reject other button
 * types, apply shouldIgnore, copy settings from an uncontained match, flag emergency-mapped
 * hardware buttons, then dispatch. Emergency mappings use the current contact from the client's
 * name resolver.
 */
package com.seldezo.platform.input

import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ClientSession
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.ptt.EmergencyButton
import com.seldezo.platform.ptt.FlaggedPttButton
import com.seldezo.platform.ptt.HardwarePttButton

class ButtonRouter(private val client: ClientSession?) {

    /**
     * With no registered match, only a hardware button that EmergencyButton handles but cannot map
     * for the current contact is ignored. With a match, a hardware button flagged to ignore
     * release is ignored when it has no mapping.
     */
    private fun shouldIgnore(button: PttButton): Boolean {
        val btn = findByCode(button)
        if (btn == null) {
            var ignore = button is HardwarePttButton && EmergencyButton.isHandledButton(button)
            if (ignore) {
                val contact = client?.nameResolver?.currentContact
                ignore = EmergencyButton.toEmergencyButton(button, contact) == null
            }
            return ignore
        }

        if (button is HardwarePttButton && button.isIgnoreRelease) {
            val contact = client?.nameResolver?.currentContact
            val emergencyButton = EmergencyButton.toEmergencyButton(button, contact)
            return emergencyButton == null
        }

        return false
    }

    /**
     * InputManager stops only on IGNORED; HANDLED and NOT_HANDLED both let it continue.
     */
    fun handlePress(button: PttButton): HandleResult {
        if (button !is FlaggedPttButton && button !is HardwarePttButton) {
            return HandleResult.NOT_HANDLED
        }
        if (shouldIgnore(button)) {
            return HandleResult.IGNORED
        }
        val existing = findByCode(button)
        if (existing != null && !AppGlobals.pttButtons.contains(existing)) {
            existing.copyTo(button)
            return HandleResult.HANDLED
        }
        if (button is HardwarePttButton) {
            val contact = client?.nameResolver?.currentContact
            if (EmergencyButton.toEmergencyButton(button, contact) != null) {
                // This flag is set after shouldIgnore has already run, so it can only affect a
                // later call that receives this same object.
                button.isIgnoreRelease = true
            }
        }
        return if (AppGlobals.pttButtons.dispatch(button, isSuppressed(button))) {
            HandleResult.HANDLED
        } else {
            HandleResult.IGNORED
        }
    }

    fun handleRelease(button: PttButton): HandleResult {
        if (button !is FlaggedPttButton && button !is HardwarePttButton) {
            return HandleResult.NOT_HANDLED
        }
        if (shouldIgnore(button)) {
            return HandleResult.IGNORED
        }
        val existing = findByCode(button)
        if (existing != null && !AppGlobals.pttButtons.contains(existing)) {
            existing.copyTo(button)
            return HandleResult.HANDLED
        }
        if (button is HardwarePttButton) {
            val contact = client?.nameResolver?.currentContact
            if (EmergencyButton.toEmergencyButton(button, contact) != null) {
                button.isIgnoreRelease = true
            }
        }
        return if (AppGlobals.pttButtons.dispatch(button, isSuppressed(button))) {
            HandleResult.HANDLED
        } else {
            HandleResult.IGNORED
        }
    }

    private fun findByCode(button: PttButton): PttButton? {
        return if (button is HardwarePttButton) {
            AppGlobals.pttButtons.findByCode((button as HardwarePttButton).keyCode)
        } else {
            AppGlobals.pttButtons.findById(button.getId())
        }
    }

    /**
     * Returns false only when the session is ready, the contact exists and is not silent, and an
     * emergency mapping exists. A null client or resolver gives true.
     */
    private fun isSuppressed(button: PttButton): Boolean {
        val state = client?.nameResolver
        if (state != null) {
            val contact = state.currentContact
            if (state.isSessionReady && contact != null && !contact.isSilent &&
                    EmergencyButton.toEmergencyButton(button, contact) != null) {
                return false
            }
        }
        return true
    }
}
