/*
 * Routes PTT key events from Android to registered listeners, which are held as weak references in
 * two lists. Press callbacks serve NORMAL mode and creation callbacks serve ADD_NEW mode. Playback
 * is paused when the first listener registers and unpaused once pruning or clearAll leaves both
 * lists empty. In NORMAL mode, onKeyEvent resolves the button against the ButtonManager, filters
 * out BACK, late releases and duplicate downs, and consults HeadsetKeyHandler before dispatching a
 * press or release. In ADD_NEW mode, media keys are recorded and batched behind 400 ms timers, and
 * the resolved button goes to creation callbacks. The back stack records events for the duplicate
 * checks.
 */
package com.seldezo.platform.input

import android.view.KeyEvent
import app.collections.PlaybackController
import app.collections.TimerService
import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ButtonManager
import com.seldezo.client.core.ConfigSet
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.TimeUtils
import com.seldezo.platform.ptt.KeyPttButton
import com.seldezo.platform.ptt.SettingPttButton
import com.seldezo.platform.ptt.SpectralinkButtons
import com.seldezo.platform.ptt.TeloButtons
import com.seldezo.platform.timer.BackgroundTimer
import java.lang.ref.WeakReference
import java.util.LinkedList

class PttKeyRouter(
    private val pttButtons: ButtonManager,
    private val audioManager: PlaybackController,
    internal val backStack: PressBackstack,
    config: ConfigSet,
    powerManager: TimerService,
) : KeyProcessor {

    /**
     * Weak references mean a listener that nothing else holds drops out on the next dispatch
     * instead of being kept alive by this list.
     */
    private val pressCallbacks = LinkedList<WeakReference<InputListener>>()
    private val creationCallbacks = LinkedList<WeakReference<ButtonListener>>()
    /**
     * Set by markPressStart from elapsed millis. Zero means no press has been stamped, which
     * disables the headset-hook release suppression in onKeyEvent.
     */
    private var lastPressTime = 0L
    internal val pttButtonTimer = BackgroundTimer()
    internal val pttReleaseTimer = BackgroundTimer()
    private val addNewTimer = BackgroundTimer()
    /**
     * Read once per onKeyEvent or onEvent call to pick the routing branch.
     */
    var mode = ContactAddMode.NORMAL
    /**
     * The fail-safe timer gets this router as its KeyProcessor and the file store as its logger.
     */
    private val machine = HeadsetKeyHandler(
        AppGlobals.fileStore,
        backStack,
        HeadsetFailSafeTimer(config.maxVoiceMessageDuration(), powerManager, this, AppGlobals.fileStore)
    )

    /**
     * Called after every pruning pass, so playback resumes once both lists are empty. This method
     * never pauses.
     */
    private fun updateAudioState() {
        if (pressCallbacks.size + creationCallbacks.size == 0) {
            audioManager.setPaused(false)
        }
    }

    /**
     * A duplicate down becomes IGNORED when the newest recorded event was handled, so it is not
     * pushed again. Otherwise NOT_HANDLED leaves it to the system.
     */
    private fun resolveBackStackResult(): KeyHandleResult {
        if (backStack.isNotEmpty() && backStack.last().result == KeyHandleResult.HANDLED) {
            return KeyHandleResult.IGNORED
        }
        return KeyHandleResult.NOT_HANDLED
    }

    /**
     * Unpauses playback only when the ButtonManager reports no active button.
     */
    fun releaseAudioIfIdle() {
        if (pttButtons.isActive()) return
        audioManager.setPaused(false)
    }

    fun acquireAudio() {
        audioManager.setPaused(true)
    }

    /**
     * Clearing hookDown makes isMachineActive return false. onEvent does the same on a
     * SettingPttButton release.
     */
    fun cancelMachine() {
        machine.hookDown = false
    }

    /**
     * Stamps the time used to suppress a headset-hook release within the next 1000 ms, and clears
     * the handler state.
     */
    fun markPressStart() {
        lastPressTime = TimeUtils.getElapsedMillis()
        machine.clearState()
    }

    fun isMachineActive(): Boolean = machine.hookDown

    /**
     * Dispatches a release (action code 1) to press callbacks. It still returns HANDLED when no
     * callback took the release but the back stack reports a press in progress, so the release of
     * a consumed press is consumed too.
     */
    fun onButtonKeyEvent(button: PttButton, event: KeyEvent): KeyHandleResult {
        val handled = dispatchWeakCallbacks(pressCallbacks, KeyEventAction(1, button, event))
        if (!handled && !backStack.isHandlingPress()) {
            return KeyHandleResult.NOT_HANDLED
        }
        return KeyHandleResult.HANDLED
    }

    /**
     * True when the newest recorded event has the same action and key code, for example a second
     * ACTION_DOWN of the same key.
     */
    private fun matchesTopEvent(event: KeyEvent): Boolean {
        synchronized(backStack) {
            if (backStack.size < 1) return false
            val previous = backStack.last()
            return previous.event.action == event.action && previous.event.keyCode == event.keyCode
        }
    }

    /**
     * Pauses playback when this is the first listener across both lists. Returns this for
     * chaining.
     */
    fun addPressCallback(pressCallback: InputListener): PttKeyRouter {
        synchronized(this) {
            pressCallbacks.add(WeakReference(pressCallback))
            if (pressCallbacks.size + creationCallbacks.size == 1) {
                audioManager.setPaused(true)
            }
        }
        return this
    }

    /**
     * Offers the event to creation callbacks. If none returns true, every one of them receives the
     * clear action.
     */
    private fun dispatchEventToCallbacks(event: ButtonEvent) {
        if (!dispatchWeakCallbacks(creationCallbacks, GestureQueryLambda(event))) {
            notifyCallbacks(creationCallbacks, LifecycleAction.clearAction)
        }
    }

    /**
     * A down counts as a duplicate when it is an auto-repeat of the headset hook, or when it
     * shares downTime with the newest recorded ACTION_DOWN, meaning it comes from the same
     * physical press.
     */
    private fun isRepeatOrSameDown(event: KeyEvent): Boolean {
        return (event.repeatCount > 0 && event.keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
            || synchronized(backStack) {
                backStack
                    .filter { it.event.action == KeyEvent.ACTION_DOWN }
                    .toList()
                    .let { downs -> downs.isNotEmpty() && downs.last().event.downTime == event.downTime }
            }
    }

    fun addCreationCallback(creationCallback: ButtonListener): PttKeyRouter {
        synchronized(this) {
            creationCallbacks.add(WeakReference(creationCallback))
            if (pressCallbacks.size + creationCallbacks.size == 1) {
                audioManager.setPaused(true)
            }
        }
        return this
    }

    override fun onKeyEvent(event: KeyEvent): KeyHandleResult {
        return when (mode) {
            ContactAddMode.ADD_NEW -> {
                when {
                    // Spectralink PTT keys are swallowed entirely in this mode.
                    SpectralinkButtons.isSpectralinkPtt(event.keyCode) -> KeyHandleResult.IGNORED

                    event.keyCode in MEDIA_KEY_CODES -> {
                        // While a flush is pending, each further media key pushes it back another
                        // 400 ms, so a burst of presses is collected before routing. Otherwise the
                        // 400 ms button timer is restarted.
                        if (pttReleaseTimer.isRunning) {
                            pttReleaseTimer.stop()
                            pttReleaseTimer.schedule(400, QueueFlushTask(this, 400), "add_new_ptt_release")
                        } else {
                            pttButtonTimer.stop()
                            pttButtonTimer.schedule(400, TimerResetTask(this), "add_new_ptt_button")
                        }
                        // Recorded here with flag false. The IGNORED result keeps the also block
                        // below from recording the event a second time.
                        backStack.pushEvent(KeyEventWrapper(event, KeyHandleResult.HANDLED), false)
                        KeyHandleResult.IGNORED
                    }

                    else -> {
                        // Any other key is routed at once as a one-event sequence and is not
                        // recorded.
                        handleFinalButton(
                            listOf(
                                KeyEventWrapper(
                                    event,
                                    KeyHandleResult.HANDLED
                                )
                            )
                        )
                        KeyHandleResult.IGNORED
                    }
                }
            }

            ContactAddMode.NORMAL -> {
                // Resolves the button from a one-event list against the configured buttons.
                val resolvedButton = ButtonResolver(listOf(KeyEventWrapper(event, KeyHandleResult.HANDLED)))
                    .buttonFromSet(pttButtons)
                val isDown = event.action == KeyEvent.ACTION_DOWN
                val keyCode = KeyPttButton.normalizeKeyCode(event.keyCode)
                // Drops a headset-hook release arriving within 1000 ms of markPressStart. Example:
                // a press stamped at 5000 with its release at 5800 gives 6000 >= 5800, so the
                // release is ignored; a release at 6100 is not.
                val suppressRepeat =
                    !isDown && keyCode == KeyEvent.KEYCODE_HEADSETHOOK && lastPressTime > 0L && lastPressTime + 1000L >= TimeUtils.getElapsedMillis()
                // Order matters here: suppression and BACK are checked before the null-button
                // case, so BACK is deferred even when no PTT button matches it.
                when {
                    suppressRepeat -> KeyHandleResult.IGNORED
                    keyCode == KeyEvent.KEYCODE_BACK -> KeyHandleResult.SHOULD_DEFER
                    resolvedButton == null -> KeyHandleResult.NOT_HANDLED
                    // Duplicate downs never reach the handler or callbacks a second time.
                    isDown && (isRepeatOrSameDown(event) || matchesTopEvent(event)) -> resolveBackStackResult()
                    isDown && matchesTopEvent(event) -> resolveBackStackResult()
                    // Telo key codes are left to the system even when they resolve to a button.
                    TeloButtons.isTeloKeyCode(keyCode) -> KeyHandleResult.NOT_HANDLED
                    else -> when (machine.onHeadsetKey(resolvedButton, event, isDown)) {
                        null -> {
                            if (isDown) onButtonPress(resolvedButton, event) else onButtonKeyEvent(
                                resolvedButton,
                                event
                            )
                        }

                        PressType.PRESSED -> onButtonPress(resolvedButton, event)
                        PressType.RELEASED -> onButtonKeyEvent(resolvedButton, event)
                        PressType.UNCHANGED -> KeyHandleResult.HANDLED
                        else -> if (isDown) onButtonPress(resolvedButton, event) else onButtonKeyEvent(
                            resolvedButton,
                            event
                        )
                    }
                }
            }
        }.also { result ->
            if (result != KeyHandleResult.IGNORED) {
                // Recording every non-ignored result gives the duplicate checks and
                // resolveBackStackResult something to compare against.
                backStack.pushEvent(KeyEventWrapper(event, result), true)
            }
        }
    }

    /**
     * Every live listener is invoked even after one returns true, because action runs before
     * handled is checked. The result is true if any listener returned true. Cleared references are
     * collected by index and removed afterwards.
     */
    private fun <T : Any> dispatchWeakCallbacks(
        list: MutableList<WeakReference<T>>,
        action: (T) -> Boolean
    ): Boolean {
        synchronized(this) {
            var handled = false
            val staleIndices = buildList {
                for ((index, weakRef) in list.withIndex()) {
                    val listener = weakRef.get()
                    if (listener == null) {
                        add(index)
                    } else if (action(listener) || handled) {
                        handled = true
                    }
                }
            }
            // Remove from the end so that earlier removals don't shift later indices
            for (index in staleIndices.asReversed()) {
                list.removeAt(index)
            }
            updateAudioState()
            return handled
        }
    }

    override fun onEvent(event: ButtonEvent) {
        when (mode) {
            // A button event stops the add-new timer before going to creation callbacks.
            ContactAddMode.ADD_NEW -> {
                addNewTimer.stop()
                dispatchEventToCallbacks(event)
            }

            ContactAddMode.NORMAL -> {
                when (event.state) {
                    // Presses and releases reach press callbacks as a RepeatKeyAction, with action
                    // code 0 or 1 and the event's count.
                    PressType.PRESSED -> {
                        notifyCallbacks(
                            pressCallbacks,
                            RepeatKeyAction(0, event.count, event.button)
                        )
                    }

                    PressType.RELEASED -> {
                        val rawButton = event.button
                        val eventCount = event.count
                        // A SettingPttButton release also clears the handler's hookDown flag.
                        if (rawButton is SettingPttButton) {
                            machine.hookDown = false
                        }
                        notifyCallbacks(
                            pressCallbacks,
                            RepeatKeyAction(1, eventCount, rawButton)
                        )
                    }

                    else -> {
                        // Other states are forwarded unchanged through GestureForwardLambda.
                        notifyCallbacks(pressCallbacks, GestureForwardLambda(event))
                    }
                }
            }
        }
    }

    /**
     * Takes the back stack lock and the router lock one after the other, never both at once, while
     * wiping recorded events and listeners and unpausing playback.
     */
    fun clearAll() {
        synchronized(backStack) { backStack.clear() }
        synchronized(this) {
            pressCallbacks.clear()
            creationCallbacks.clear()
            pttButtonTimer.stop()
            audioManager.setPaused(false)
        }
    }

    /**
     * Dispatches a press (action code 0) to press callbacks. Returns HANDLED only if some callback
     * returned true.
     */
    fun onButtonPress(button: PttButton, event: KeyEvent): KeyHandleResult {
        val handled = dispatchWeakCallbacks(pressCallbacks, KeyEventAction(0, button, event))
        return if (handled) KeyHandleResult.HANDLED else KeyHandleResult.NOT_HANDLED
    }

    /** The events recorded so far, for routing while the stack keeps growing. */
    internal val pendingEvents: List<KeyEventWrapper>
        get() = synchronized(backStack) { backStack.toList() }

    /** Arms the release timer, whose task routes the recorded events once the last one is a release. */
    internal fun startReleaseTimer(delayMs: Long) {
        // Uses the same timer and tag as the ADD_NEW media-key path in onKeyEvent.
        pttReleaseTimer.schedule(delayMs, QueueFlushTask(this, delayMs), "add_new_ptt_release")
    }

    /**
     * Hands the button the events resolve to to the creation listeners; after the final release
     * they are also told the key went up.
     */
    internal fun routeEvents(events: Iterable<KeyEventWrapper>, action: InputAction) {
        // Creation callbacks first get the button or the reset action, and only then the stop
        // action.
        handleFinalButton(events)
        if (action == InputAction.RELEASE) {
            notifyCallbacks(creationCallbacks, LifecycleAction.stopAction)
        }
    }

    /**
     * Routes with RELEASE, so creation callbacks also receive the stop action after the button.
     */
    internal fun routeRemaining(events: Iterable<KeyEventWrapper>) = routeEvents(events, InputAction.RELEASE)

    fun stopAddNewTimer() = addNewTimer.stop()

    /**
     * Unlike onEvent in ADD_NEW mode, this does not stop addNewTimer first.
     */
    fun routeEvent(event: ButtonEvent) = dispatchEventToCallbacks(event)

    private fun handleFinalButton(backStackItems: Iterable<KeyEventWrapper>) {
        // Takes the first button found across the events. When none resolves, creation callbacks
        // get the reset action instead.
        val resolvedButton = ButtonResolver(backStackItems).firstButton()
        if (resolvedButton == null) {
            notifyCallbacks(creationCallbacks, LifecycleAction.resetAction)
        } else {
            notifyCallbacks(creationCallbacks, ButtonForwardLambda(resolvedButton))
        }
    }

    /**
     * Works like dispatchWeakCallbacks but ignores return values. Each live listener is called
     * under the router lock, cleared references are pruned from the end, and then the audio state
     * is updated.
     */
    private fun <T : Any> notifyCallbacks(list: MutableList<WeakReference<T>>, action: (T) -> Unit) {
        synchronized(this) {
            val staleIndices = buildList {
                for ((index, weakRef) in list.withIndex()) {
                    val listener = weakRef.get()
                    if (listener == null) {
                        add(index)
                    } else {
                        action(listener)
                    }
                }
            }
            // Remove from the end so that earlier removals don't shift later indices
            for (index in staleIndices.asReversed()) {
                list.removeAt(index)
            }
            updateAudioState()
        }
    }

    private companion object {
        /**
         * Only these keys are batched behind the ADD_NEW timers; every other key in that mode is
         * routed immediately.
         */
        val MEDIA_KEY_CODES = arrayOf(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY)
    }
}
