/*
 * Single-method callback that receives a message string, which may be null.
 */
package com.seldezo.platform

interface StringCallback {
	fun onMessage(message: String?)
}
