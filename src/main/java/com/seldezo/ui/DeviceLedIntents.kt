/*
 * Supplies the four broadcast intents that BroadcastLedController sends to turn the green and red
 * LEDs on and off.
 */
package com.seldezo.ui

import android.content.Context
import android.content.Intent

class DeviceLedIntents(context: Context) : BroadcastLedController(context) {
    override val greenOnIntent = Intent("com.dfl.greenled.on")
    override val greenOffIntent = Intent("com.dfl.greenled.off")
    override val redOnIntent = Intent("com.dfl.redled.on")
    override val redOffIntent = Intent("com.dfl.redled.off")
}
