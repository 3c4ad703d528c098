package com.seldezo.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TransparentTextView extends AppCompatTextView {
    public TransparentTextView(Context context) {
        super(context);
    }

    public TransparentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransparentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Alpha is applied lazily at draw; super.setTextColor is used so the ready flag is not
        // cleared again.
        if (!textColorReady) {
            ColorStateList colors = getTextColors();
            if (colors != null)
            	super.setTextColor(colors.withAlpha(textAlpha));
            textColorReady = true;
        }
        super.onDraw(canvas);
    }

    @Override
    public void setTextColor(int color) {
        // Routed through the ColorStateList overload so plain colours also reset the flag.
        setTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        textColorReady = false;
        super.setTextColor(colors);
    }

    public void setTextAlpha(int alpha) {
        textColorReady = false;
        this.textAlpha = alpha;
        invalidate();
    }

    private boolean textColorReady;
    /**
     * Alpha out of 255; 160 is about 63% opaque.
     */
    private int textAlpha = 160;
}
