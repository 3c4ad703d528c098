/*
 * Builds an LED-on intent that carries an ARGB color as a Long extra, with shared GREEN and RED
 * instances for indexes 0 and 1.
 */
package com.seldezo.ui

import android.content.Intent

internal class LedIntentFactory(private val colorIndex: Int) : () -> Intent {

	companion object {
		@JvmField
		val GREEN = LedIntentFactory(0)
		@JvmField
		val RED = LedIntentFactory(1)
	}

	override fun invoke(): Intent {
		return when (colorIndex) {
			0 -> {
				Intent("com.seldezo.intent.led.on").apply {
					putExtra("com.seldezo.extra.color", 0xFF00FF00L)
				}
			}
			1 -> {
				Intent("com.seldezo.intent.led.on").apply {
					putExtra("com.seldezo.extra.color", 0xFFFF0000L)
				}
			}
			else -> throw NullPointerException()
		}
	}
}
