/*
 * Wraps one drawable built from a drawable, raw bytes, byte chunks, a file path or a bitmap, and
 * exposes it through DrawableReference. Byte and chunk input is decoded as ARGB_8888. Any decoding
 * failure is logged and leaves the drawable null instead of throwing. recycle detaches the
 * drawable, recycles its bitmap and drops the reference, after which get returns null and hasImage
 * returns false.
 */
package com.seldezo.platform

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.collections.ChunkedInputStream
import com.seldezo.ui.SeldezoBase
import java.io.ByteArrayInputStream

class DrawableHolder : com.seldezo.core.images.DrawableReference {
	/** The drawable, or null when decoding failed or it was recycled. */
	override fun get(): Drawable? = drawable

	var drawable: Drawable? = null
		private set

	/**
	 * False when there is no drawable, or when a BitmapDrawable has no bitmap; any other drawable
	 * type counts as an image.
	 */
	fun hasImage(): Boolean {
		var drawable = this.drawable ?: return false
		if (drawable is BitmapDrawable) {
			val b = drawable.bitmap
			return b != null
		}
		return true
	}

	constructor(drawable: Drawable?) {
		this.drawable = drawable
	}
	/**
	 * Null or empty bytes leave the drawable null; catching Throwable means out-of-memory errors
	 * during decoding are logged as well.
	 */
	constructor(bytes: ByteArray?) {
		if (bytes != null && bytes.size > 0) {
			try {
				var opt: BitmapFactory.Options = BitmapFactory.Options()
				opt.inJustDecodeBounds = false
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888
				var image = BitmapFactory.decodeStream(ByteArrayInputStream(bytes), null, opt)
				if (image != null) {
					drawable = BitmapDrawable(SeldezoBase.getInstance().resources, image)
				}
				else {
					AppGlobals.getLogger().error("Failed to load image data (bitmap factory could returns null bitmap)", null)
				}
			} catch (throwable: Throwable) { AppGlobals.getLogger().error("Failed to load image data", throwable) }
		}
	}
	/**
	 * Decodes the same way as the byte-array constructor, reading the chunks in order through
	 * ChunkedInputStream.
	 */
	constructor(chunks: Array<ByteArray>?) {
		if (chunks != null && chunks.size > 0) {
			try {
				var opt: BitmapFactory.Options = BitmapFactory.Options()
				opt.inJustDecodeBounds = false
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888
				var image = BitmapFactory.decodeStream(ChunkedInputStream(chunks), null, opt)
				if (image != null) {
					drawable = BitmapDrawable(SeldezoBase.getInstance().resources, image)
				}
				else {
					AppGlobals.getLogger().error("Failed to load image data (bitmap factory could returns null bitmap)", null)
				}
			} catch (throwable: Throwable) { AppGlobals.getLogger().error("Failed to load image data", throwable) }
		}
	}
	constructor(primary: String?) {
		if (!MediaUtils.isEmpty(primary)) {
			try {
				drawable = BitmapDrawable(SeldezoBase.getInstance().resources, primary)
			} catch (throwable: Throwable) {
				AppGlobals.getLogger().error("Failed to load image file", throwable)
			}
		}
	}
	constructor(bitmap: Bitmap?) {
		var bitmap = bitmap
		if (bitmap != null) {
			drawable = BitmapDrawable(SeldezoBase.getInstance().resources, bitmap)

		}
	}
	/**
	 * A second call does nothing because the drawable is already null; a recycled bitmap must not
	 * be drawn again.
	 */
	fun recycle() {
		var result = drawable
		if (result != null) {
			result.setCallback(null)
			if (result is BitmapDrawable) {
				var bmp = result.bitmap
				bmp?.recycle()
			}

			drawable = null
		}
	}
}
