/*
 * Draws a drawable inline, sized to the font: getSize scales the text ascent for the height, keeps
 * the aspect ratio for the width and stores both as bounds, which draw relies on.
 */
package com.seldezo.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ScaledImageSpan extends ImageSpan {
    private float scale_;

    public ScaledImageSpan(float scale, Drawable b) {
        super(b);
        scale_ = scale;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
        Drawable b = getDrawable();
        canvas.save();
        // Raising by the bounds' bottom rests the image on the baseline y.
        canvas.translate(x, y - b.getBounds().bottom);
        b.draw(canvas);
        canvas.restore();
    }

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Paint.FontMetrics fmi = paint.getFontMetrics();
		Drawable d = getDrawable();
		int width = 0;
		int height = 0;
		if (fmi != null) {
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			// Example: ascent -20 at scale 1.5 gives height 30, so a 40x20 drawable gets width 60;
			// the long product avoids int overflow.
			height = (int)(-fmi.ascent * scale_);
			width = height;
			if ((dw > 0) && (dh > 0))
				width = (int)(((long)height * dw) / dh);
		}
		if (d != null)
			d.setBounds(0, 0, width, height);
		return width;
	}
}
