/*
 * Turns NotificationState changes into LED on/off broadcasts, using four intents that subclasses
 * define. IDLE turns both LEDs off, CONNECTED shows green and TALKING shows red. MESSAGE turns red
 * on and starts a background timer task. Every other state stops the timer and clears blinking.
 */
package com.seldezo.ui

import android.content.Context
import android.content.Intent

import com.seldezo.platform.timer.BackgroundTimer

abstract class LedBlinker(val context: Context) : StateNotifier() {
    private val blinker = BackgroundTimer()
    abstract val greenOnIntent: Intent

    abstract val greenOffIntent: Intent

    abstract val redOnIntent: Intent

    abstract val redOffIntent: Intent

    /**
     * True only from a MESSAGE state until the next other state, unless it is changed through the
     * companion accessors.
     */
    private var blinking = false

    override fun applyState(state: NotificationState) {
        when (state) {
            NotificationState.IDLE -> {
                blinker.stop()
                blinking = false
                // Broadcast failures are ignored
                try {
                    context.sendBroadcast(greenOffIntent)
                    context.sendBroadcast(redOffIntent)
                } catch (t: Throwable) {
                }
            }

            NotificationState.CONNECTED -> {
                blinking = false
                blinker.stop()
                try {
                    context.sendBroadcast(redOffIntent)
                    context.sendBroadcast(greenOnIntent)
                } catch (t: Throwable) {
                }
            }

            NotificationState.TALKING -> {
                blinking = false
                blinker.stop()
                try {
                    context.sendBroadcast(greenOffIntent)
                    context.sendBroadcast(redOnIntent)
                } catch (t: Throwable) {
                }
            }

            // The green LED is left as it was. The timer is scheduled only if it is not already
            // running, so repeated MESSAGE states do not stack tasks.
            NotificationState.MESSAGE -> {
                blinking = true
                try {
                    context.sendBroadcast(redOnIntent)
                } catch (t: Throwable) {
                }
                if (!blinker.isRunning) {
                    blinker.schedule(200L, UiTaskRunnable(20, this), "LED blinker")
                }
            }
        }

    }

    /**
     * Static accessors that let code outside the class read and set the private blinking flag.
     */
    companion object {
        @JvmStatic
        fun isBlinking(notifier: LedBlinker) = notifier.blinking

        @JvmStatic
        fun setBlinking(notifier: LedBlinker, blinking: Boolean) {
            notifier.blinking = blinking
        }
    }
}
