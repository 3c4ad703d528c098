/*
 * Drives the device LEDs by sending broadcast intents that subclasses supply, with one set of
 * broadcasts per LedState. Steady states stop the blinker and turn one LED on and the other off,
 * or both off for NONE. CONNECTING_TO_SEND turns the red LED on and starts a Blinker whose ticks
 * alternately send red on and red off. blinkOn records the red level the blinker last sent.
 */
package com.seldezo.ui

import android.content.Context
import android.content.Intent
import com.seldezo.platform.blinkers.Blinker
import com.seldezo.ui.LedController.LedState

abstract class BroadcastLedController(context: Context) : LedController() {
    
    val context = context
    private val blinker = Blinker()
    /**
     * Flipped before each blink broadcast. Steady states reset it to false after stopping the
     * blinker.
     */
    private var blinkOn = false

    override fun applyState(state: LedState) {
        when (state) {
            LedState.NONE -> {
                blinker.stop()
                blinkOn=false
                // A failed broadcast is caught and ignored, so the rest of the state change still
                // completes.
                try {
                    context.sendBroadcast(greenOffIntent);
                    context.sendBroadcast(redOffIntent);
                }
                catch (t: Throwable) {
                }
            }
            LedState.INCOMING -> {
                blinkOn = false
                blinker.stop()
                try {
                    context.sendBroadcast(redOffIntent);
                    context.sendBroadcast(greenOnIntent);
                }
                catch (t: Throwable) {
                }
            }
            LedState.OUTGOING -> {
                blinkOn = false
                blinker.stop()
                try {
                    context.sendBroadcast(greenOffIntent);
                    context.sendBroadcast(redOnIntent);
                }
                catch (t: Throwable) {
                }
            }
            LedState.CONNECTING_TO_SEND -> {
                blinkOn=true
                try {
                    context.sendBroadcast(redOnIntent);
                }
                catch (t: Throwable) {
                }

                // This guard stops repeated CONNECTING_TO_SEND updates from restarting the
                // blinker. Because blinkOn was just set to true, the first tick flips it to false
                // and sends red off.
                if (!blinker.isRunning()) {
                    blinker.start(200, Runnable() {
                        blinkOn = !blinkOn

                        try {
                            if (blinkOn) {
                                context.sendBroadcast(redOnIntent);
                            } else {
                                context.sendBroadcast(redOffIntent);
                            }
                        }
                        catch (t: Throwable) {
                        }
                    }, "LED blinker")
                }
            }
        }
    }

    /**
     * Read on every applyState call and every blink tick, so each broadcast uses the subclass's
     * current intents.
     */
    abstract val greenOnIntent: Intent
    abstract val greenOffIntent: Intent
    abstract val redOnIntent: Intent
    abstract val redOffIntent: Intent
}
