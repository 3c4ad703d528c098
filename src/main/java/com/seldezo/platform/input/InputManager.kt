/*
 * Handles push-to-talk button input by building one of each helper around the shared network
 * client. Every press and release runs through those helpers in a fixed order, stopping at the
 * first that consumes or ignores it. Presses pass through press tracking, the contact switcher,
 * routing, emergency and contact-button handling, an inactivity check, and the key-down handler.
 * Releases follow a shorter chain ending in key-up. handleButton decides separately whether a
 * button is allowed and sets its ignore-release flag.
 */
package com.seldezo.platform.input

import android.view.KeyEvent
import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.ServiceLocator
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.ptt.EmergencyButton
import com.seldezo.platform.ptt.HardwarePttButton
import com.seldezo.platform.ptt.SettingPttButton
import com.seldezo.platform.ptt.StoneMountainButton
import com.seldezo.ui.ActivityTracker

class InputManager private constructor() : InputListener, ButtonListener {

    /**
     * Every helper below receives this one client reference, which is why instance compares it by
     * identity.
     */
    private val client: ClientSession? = AppGlobals.network
    private val contactFinder: ContactFinder = DefaultContactFinder(client, AppGlobals.contactsCache)
    private val pressTracker = KeyPressFilter()
    private val buttonRouter: ButtonRouter = ButtonRouter(client = client)
    private val keyHandler = EmergencyButtonHandler(client)
    private val contactButtonHandler = ContactButtonHandler(client = client, contactFinder = contactFinder)
    private val focusHandler = ButtonFocusHandler(client = client)
    private val mediaHandler: ButtonPressHandler = ButtonPressHandler(client)
    private val pttHandler = KeyPressHandler(client, contactFinder)
    private val buttonPipeline = ButtonContactSwitcher(
            client,
            AppGlobals.contacts,
            ServiceLocator.getHistoryStore(),
            AppGlobals.deviceInfo,
            AppGlobals.fileStore)

    override fun onButtonPress(button: PttButton, event: KeyEvent?, repeatCount: Int): Boolean {
        AppGlobals.fileStore.log("(BUTTONS) button press for $button")
        // The Boolean passed says whether the call came without a KeyEvent. An IGNORED result ends
        // the press as not consumed.
        if (pressTracker.onPress(button, event == null) == HandleResult.IGNORED) {
            return false
        }
        if (buttonPipeline.onButton(button) == HandleResult.HANDLED) {
            return true
        }
        // Only IGNORED stops here; HANDLED and NOT_HANDLED from the router both continue to the
        // emergency handler.
        if (buttonRouter.handlePress(button) == HandleResult.IGNORED) {
            return false
        }
        if (keyHandler.onEmergencyPress(button, repeatCount) == HandleResult.HANDLED) {
            return true
        }
        if (contactButtonHandler.handleContactButton(button, repeatCount) == HandleResult.HANDLED) {
            return true
        }
        // This follows the same rule as ButtonFocusHandler: while the tracker reports inactive,
        // buttons that do not compare names as ids are not consumed.
        val isActive = ActivityTracker.getInstance().isInactive && !button.isCompareNameAsId
        val isHandled = if (isActive) HandleResult.IGNORED else HandleResult.HANDLED
        if (isHandled == HandleResult.IGNORED) {
            return false
        }
        // A StoneMountainButton press at repeat count 2 is consumed without reaching the key-down
        // handler.
        if (button is StoneMountainButton && repeatCount == 2) {
            return true
        }
        val result = pttHandler.onKeyDown(button, event, repeatCount)
        when (result) {
            HandleResult.HANDLED -> return true
            // ERROR still counts as consumed, after the client shows its error alert. Any other
            // result returns false.
            HandleResult.ERROR -> {
                client?.showMessageErrorAlert()
                return true
            }
            else -> {}
        }
        return false
    }

    override fun onButtonRelease(button: PttButton, event: KeyEvent?, repeatCount: Int): Boolean {
        AppGlobals.fileStore.log("(BUTTONS) button release for $button")
        if (pressTracker.onRelease(button, event == null) == HandleResult.IGNORED) {
            return false
        }
        if (buttonRouter.handleRelease(button) == HandleResult.IGNORED) {
            return false
        }
        if (keyHandler.onEmergencyRelease(button, repeatCount) == HandleResult.HANDLED) {
            return true
        }
        // Release order differs from press: the focus check comes after emergency release, and the
        // media handler runs before key-up.
        if (focusHandler.handleFocus(button) == HandleResult.IGNORED) {
            return false
        }
        if (mediaHandler.handleButton(button, repeatCount) == KeyHandleResult.HANDLED) {
            return true
        }
        val result = pttHandler.onKeyUp(button, event, repeatCount)
        when (result) {
            HandleResult.HANDLED -> return true
            HandleResult.ERROR -> {
                client?.showMessageErrorAlert()
                return true
            }
            else -> {}
        }
        return false
    }

    override fun onButtonEvent(event: ButtonEvent) {
        AppGlobals.fileStore.log("(BUTTONS) Got ${event.state} for ${event.button}")
        buttonPipeline.onGesture(event)
    }

    override fun handleButton(button: PttButton): Boolean {
        if (button is SettingPttButton) {
            val current = AppGlobals.pttButtons.getHeadsetButton()
            if (current != null && current.isAssigned()) {
                return false
            }
        }

        val supportInfo = button is com.seldezo.platform.ptt.HardwarePttButton
        val existing = when {
            supportInfo -> {
                val code = (button as com.seldezo.platform.ptt.HardwarePttButton).keyCode
                AppGlobals.pttButtons.findByCode(code)
            }
            else -> null
        }
        // The mode read before isAllowedFor is written back after it, so the button keeps its
        // incoming mode whatever answer is returned.
        val originalMode = button.mode
        val allowed = AppGlobals.pttButtons.isAllowedFor(button)
        button.setMode(originalMode)

        if (supportInfo) {
            val contact = client?.nameResolver?.currentContact
            val emergency = EmergencyButton.toEmergencyButton(button, contact)
            // With no registered button, release is ignored when an emergency mapping exists. A
            // registered button without the flag never ignores release. A registered button with
            // the flag ignores release only when a mapping exists.
            val ignore = when {
                existing == null -> emergency != null
                !existing.isIgnoreRelease -> false
                else -> emergency != null
            }
            (button as HardwarePttButton).setIgnoreRelease(ignore)
        }

        return allowed
    }

    override fun onReset() {
    }

    override fun onRelease() {
    }

    companion object {

        /**
         * Built on first access, and again for a new client (a test JVM makes one a test), as its
         * handlers keep the client it was made with.
         */
        private var current: InputManager? = null

        /**
         * Global input manager.
         */
        val instance: InputManager
            /**
             * The check is by identity, so any new client object from AppGlobals.network produces
             * a fresh InputManager.
             */
            @Synchronized get() = current?.takeIf { it.client === AppGlobals.network } ?: InputManager().also { current = it }
    }
}
