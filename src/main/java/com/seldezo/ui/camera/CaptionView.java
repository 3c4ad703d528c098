/*
 * Caption editor built on EmojiEditText. Both constructors apply the same setup, which limits text
 * to 280 characters and allows up to 10 lines. It reports a matching pre-IME key release to an
 * optional ImeBackListener. Changing its visibility also moves focus and shows or hides the soft
 * keyboard.
 */
package com.seldezo.ui.camera;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;

import app.util.BufferPool;

import com.vanniktech.emoji.EmojiEditText;

public class CaptionView
        extends EmojiEditText {
    private ImeBackListener imeBackListener;

    public CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public CaptionView(Context context) {
        super(context);
        configure();
    }

    private void configure() {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(280)});
        setGravity(17);
        setInputType(114689);
        setSingleLine(true);
        setMaxLines(10);
        setHorizontallyScrolling(false);
        setImeOptions(6);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener is notified only for the key code and action tested here. The event then
        // still goes through the default pre-IME handling.
        if ((event.getKeyCode() == 4) && (event.getAction() == 1) &&
                (imeBackListener != null)) {
            imeBackListener.onBack();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(ImeBackListener listener) {
        imeBackListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // A visibility of 0 requests focus before showing the keyboard. Any other value hides the
        // keyboard.
        if (visibility == 0) {
            requestFocus();
            BufferPool.showKeyboard(this);
        } else {
            BufferPool.hideKeyboard(this);
        }
    }
}
