package com.seldezo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.resources.Styleables;

/**
 * Upper-case label that paints its own rounded background and optional border beneath the text.
 */
public class TopicTextView extends TextViewUpperCase
{
    private int cornerRadius = -1;
    private int backgroundColor = 0xff000000;
    private int borderColor;

    public TopicTextView(Context context)
    {
        super(context);
        initAttributes(context, null, 0);
    }

    public TopicTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public TopicTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle)
    {
        // The background is painted in draw, so drawing must stay enabled.
        this.setWillNotDraw(false);
        this.setWillNotCacheDrawing(false);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.TopicTextView, defStyle, 0);
            if (a != null)
            {
                // Index 0 is background colour, 1 corner radius, 2 text colour; radius falls back
                // to -1.
                int cornerRadius = a.getDimensionPixelSize(1, -1);
                int backgroundColor = a.getColor(0, 0xff000000);
                int textColor = a.getColor(2, 0xffffffff);

                this.cornerRadius = cornerRadius;
                this.backgroundColor = backgroundColor;

                // Set after the base constructor, so it overrides a text colour from the layout.
                this.setTextColor(textColor);

                a.recycle();
            }
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);

        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        canvas.drawRoundRect(rect, this.cornerRadius, this.cornerRadius, paint);

        // Zero means no border.
        if (this.borderColor != 0)
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(this.borderColor);

            float w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics());
            paint.setStrokeWidth(w);
            // Inset by half the stroke so the line stays inside the view; at 2 pixels per dip the
            // stroke is 2 px and the inset 1 px.
            w = w / 2;
            rect.inset(w, w);
            canvas.drawRoundRect(rect, this.cornerRadius, this.cornerRadius, paint);
        }

        // Base drawing runs last so the text lands on top of the fill.
        super.draw(canvas);
    }

    public void setBorderColor(int value)
    {
        if (this.borderColor != value)
        {
            this.borderColor = value;
            this.invalidate();
        }
    }
}
