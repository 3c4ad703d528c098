/*
 * Wraps a fixed text as a Labeled item whose displayText is that text.
 */
package com.seldezo.client.core

import app.util.BufferPool

class StringLabel(private val text: String) : Labeled
{

	override val label: String
		get() = BufferPool.describe(this)

	override val displayText: CharSequence
		get() = text
}
