/*
 * Stores bitmaps in a map keyed by image id, width, height, density and def, and every access is
 * synchronized on the map.
 */
package com.seldezo.ui

import android.graphics.Bitmap

internal class BitmapCache {
	private val cache = HashMap<String, Bitmap?>()

	private fun buildKey(imageId: Int, width: Int, height: Int, density: Float, def: Int): String {
		// Density is rounded to one decimal, so 2.0f and 2.04f share a key such as 7-48-48-2.0-0.
		val densityText = "%.1f".format(density)
		return "$imageId-$width-$height-$densityText-$def"
	}

	fun getBitmap(imageId: Int, width: Int, height: Int, density: Float, def: Int): Bitmap? {
		synchronized(cache) {
			return cache[buildKey(imageId, width, height, density, def)]
		}
	}

	fun putBitmap(imageId: Int, width: Int, height: Int, density: Float, def: Int, bitmap: Bitmap?) {
		synchronized(cache) {
			// A null bitmap may be stored, so a null from getBitmap does not show whether the key
			// is absent.
			cache[buildKey(imageId, width, height, density, def)] = bitmap
		}
	}

	fun clear() {
		synchronized(cache) {
			cache.clear()
		}
	}
}
