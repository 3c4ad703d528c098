/*
 * Wraps a lambda as a LiveData Observer, passing each changed value straight to it.
 */
package com.seldezo.ui.lifecycle

import androidx.lifecycle.Observer

internal class CallbackObserver  (private val callback: (data: Any?) -> Unit) : Observer<Any?> {
	override fun onChanged(value: Any?) = callback(value)
}
