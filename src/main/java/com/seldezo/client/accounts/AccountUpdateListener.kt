/*
 * Declares callbacks for pushing active state, a token, and image data with a timestamp.
 */
package com.seldezo.client.accounts

interface AccountUpdateListener {
	fun setActive(value:Boolean)

	fun setToken(value: String)

	fun setImageData(allowPictures: Array<ByteArray>?, timestamp: Long)
}
