package com.seldezo.platform.input

import android.view.KeyEvent
import com.seldezo.client.core.PttButton
import com.seldezo.platform.buttons.ButtonsManager
import com.seldezo.pttbuttons.ButtonMap

/**
 * Where PTT key and button events enter the app. Normally they go to the input pipeline
 * ([InputManager]); while a new button is being added (listeners are set) a pressed key is
 * offered to the listeners instead. Latching keys (SOS): each press is a press, their release is held back.
 *
 * The audio platform, the input devices, the config and the device monitor it is made with are
 * kept for the parts that read them.
 */
class PttInput(
    private val buttons: ButtonsManager,
    val audio: Any?,
    val devices: Any?,
    val config: Any?,
    val monitor: Any?,
) {
    enum class State {
        ACTIVE,
        ADDING,
    }

    private val listeners = ArrayList<PttKeyListener>()
    private val latched = HashSet<String>()

    @Volatile
    private var state = State.ACTIVE

    fun getState(): State = state

    /** The listeners that get keys while a button is being added; none ends adding. */
    fun setListeners(list: Array<PttKeyListener>?) {
        synchronized(listeners) {
            listeners.clear()
            list?.let { listeners.addAll(it) }
        }
        update()
    }

    fun removeListener(listener: PttKeyListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
        update()
    }

    /** Re-reads the state from the listeners: adding while the default handler is one (the add screen removes it on pause). */
    fun update() {
        state = synchronized(listeners) { if (listeners.contains(DefaultKeyHandler.getInstance())) State.ADDING else State.ACTIVE }
    }

    /** A key event of a screen: while adding, a pressed key is captured; else it is a button press or release. */
    fun onKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && state == State.ADDING) {
            if (event.action == KeyEvent.ACTION_UP) {
                listenersSnapshot().forEach { it.onCancelled() }
            }
            return true
        }
        // Outside adding, a key that is none of the app's buttons is left to the screen (as the key router answers it);
        // one of them acts as stored (its mode: hold to talk, toggle ...), a key being added is a new button of the
        // key's kind (the key router's: the headset hook a headset button, a media key a media button).
        val stored = if (state == State.ACTIVE) buttons.findByCode(event.keyCode) ?: return false else null
        val pressed = when (event.action) {
            KeyEvent.ACTION_DOWN -> PressType.PRESSED
            KeyEvent.ACTION_UP -> PressType.RELEASED
            else -> return false
        }
        val button = stored ?: ButtonResolver(listOf(KeyEventWrapper(event, KeyHandleResult.HANDLED))).firstButton() ?: return false
        return dispatch(ButtonEvent(button, pressed, event.repeatCount), null)
    }

    fun handleKeyEvent(event: KeyEvent): Boolean = onKeyEvent(event)

    /**
     * A press, release or gesture of a button. While adding, a press asks the listeners' screens
     * to have the key released and is offered to every listener (the screen closes, the default
     * handler keeps the button): the receivers hand on no release of a key the app does not know
     * yet (PttButtonReceiver.releaseKey, onSppButton). Nothing else happens.
     */
    fun dispatch(event: ButtonEvent, buttonMap: ButtonMap?): Boolean {
        if (state == State.ADDING) {
            if (event.state == PressType.PRESSED) {
                listenersSnapshot().forEach { it.showReleaseInstructions() }
                listenersSnapshot().forEach { it.onKeyCaptured(event.button) }
            }
            return true
        }
        val manager = InputManager.instance
        return when (event.state) {
            PressType.PRESSED -> manager.onButtonPress(event.button, null, event.count)
            PressType.RELEASED -> manager.onButtonRelease(event.button, null, event.count)
            else -> {
                manager.onButtonEvent(event)
                true
            }
        }
    }

    fun handle(event: ButtonEvent, buttonMap: ButtonMap?): Boolean = dispatch(event, buttonMap)

    /** A press or release of a button that belongs to no key map (the overlay's talk taps). */
    fun onEvent(event: ButtonEvent) {
        dispatch(event, null)
    }

    fun handleButtonEvent(event: ButtonEvent, buttonMap: ButtonMap?): Boolean = dispatch(event, buttonMap)

    /** A press of a latching key: every press is a press, and latches the channel. */
    fun pressLatched(channel: PttButton, keyEvent: KeyEvent?, buttonMap: ButtonMap?) {
        val id = channel.id ?: return
        synchronized(latched) { latched.add(id) }
        dispatch(ButtonEvent(channel, PressType.PRESSED, keyEvent?.repeatCount ?: 0), buttonMap)
    }

    /** The key of a latching channel went up: a latched channel stays on; one not latched is released. */
    fun pressHeld(channel: PttButton, keyEvent: KeyEvent?, buttonMap: ButtonMap?) {
        val id = channel.id ?: return
        val isLatched = synchronized(latched) { latched.contains(id) }
        if (!isLatched) {
            dispatch(ButtonEvent(channel, PressType.RELEASED, keyEvent?.repeatCount ?: 0), buttonMap)
        }
    }

    private fun listenersSnapshot(): List<PttKeyListener> = synchronized(listeners) { ArrayList(listeners) }
}
