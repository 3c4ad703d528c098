/*
 * Scales text by a factor and colors it, from a ColorStateList matched to the paint's drawable
 * state when given, else from a fixed color. Measuring and drawing both scale the size and correct
 * the baseline shift by the change in ascent.
 */
package com.seldezo.ui;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

class ScaledTextColorSpan extends MetricAffectingSpan {
    private float scale_;
    private ColorStateList colorStates_;
    private int color_;

    public ScaledTextColorSpan(float scale, ColorStateList colorStates) {
        scale_ = scale;
        colorStates_ = colorStates;
    }

    public ScaledTextColorSpan(float scale, int color) {
        scale_ = scale;
        color_ = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        updateMeasureState(tp);
        if (colorStates_ != null)
            tp.setColor(colorStates_.getColorForState(tp.drawableState, 0));
        else
            tp.setColor(color_);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        float before = textPaint.ascent();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float shift = (fm.top - fm.ascent);
        float size = textPaint.getTextSize();
        textPaint.setTextSize(size * scale_);
        float after = textPaint.ascent();
        // Example: ascent -10 before, -15 after, and top minus ascent -2: baselineShift grows by
        // 3.
        textPaint.baselineShift = (int)(textPaint.baselineShift - (after - before - shift));
    }
}
