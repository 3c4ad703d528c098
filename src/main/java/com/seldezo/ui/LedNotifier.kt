/*
 * LedBlinker with four fixed broadcast action strings, one for each LED and on/off state; each
 * intent is created once per instance.
 */
package com.seldezo.ui

import android.content.Context
import android.content.Intent

class LedNotifier(
    context: Context,
) : LedBlinker(context) {
    override val greenOnIntent: Intent = Intent("com.dfl.greenled.on")

    override val greenOffIntent: Intent = Intent("com.dfl.greenled.off")

    override val redOnIntent: Intent = Intent("com.dfl.redled.on")

    override val redOffIntent: Intent = Intent("com.dfl.redled.off")
}
