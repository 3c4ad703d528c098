/*
 * Draws a button with a white horizontal level bar near its bottom edge. setLevel stores the level
 * and forces a redraw, and onDraw turns that level into a bar centred inside side margins, using
 * dimensions loaded once in the companion object.
 */
package com.seldezo.ui.overlay

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.appcompat.widget.AppCompatButton
import com.seldezo.ui.ViewHelper
import net.beltator.R
import kotlin.math.min

@SuppressLint("ViewConstructor", "UNUSED_PARAMETER")
internal class OverlayButton(context: Context) : AppCompatButton(context) {

	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)
		val w = width

		val h = height
		val side = overlaySides
		// Level meter, centered horizontally above the bottom margin
		val meterWidth = width - side * 2
		// The bar width is capped at the full meter width, so a level above 1 draws a full meter.
		// For example, a level of 0.5 with a meter width of 200 gives 100.
		val levelWidth = min(level * meterWidth, meterWidth)
		// Centring example: with a width of 300, sides of 50 and a level of 0.5, levelWidth is 100
		// and meterX is 100, so the bar spans 100 to 200.
		val meterX = (w - levelWidth) / 2f
		canvas?.drawRect(
			meterX,
			h.toFloat() - overlayMeterHeight - overlayMeterBottomMargin,
			width - meterX,
			h.toFloat() - overlayMeterBottomMargin,
			segmentPaint
		)
	}

	fun setLevel(value: Float) {
		level = value
		// invalidate schedules onDraw, so the new level appears on the next frame.
		invalidate()
	}

	// ---- Private implementation ----

	companion object {
		private val overlaySides = ViewHelper.getDimension(R.dimen.overlay_sides)
		private val overlayMeterHeight = ViewHelper.getDimension(R.dimen.overlay_meter_height)
		private val overlayMeterBottomMargin = ViewHelper.getDimension(R.dimen.overlay_meter_bottom_margin)
		private val overlayMeterStroke = ViewHelper.getDimension(R.dimen.overlay_meter_stroke)
	}

	private var level: Float = 0f

	private val segmentPaint = Paint()

	init {
		segmentPaint.color = Color.WHITE
		segmentPaint.style = Paint.Style.FILL
		segmentPaint.isAntiAlias = true
		segmentPaint.strokeWidth = overlayMeterStroke
	}
}
