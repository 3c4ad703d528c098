/*
 * Text field with a clear button at its right edge. While there is text, a transparent
 * one-pixel-high bitmap is set as the right compound drawable to reserve the space. dispatchDraw
 * paints the real icon into that space, and a touch listener clears the text when a press lands
 * there. A text watcher keeps the placeholder in step with the content, and a weakly held listener
 * can intercept keys before the input method.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.beltator.shared.Styleable;
import com.seldezo.platform.Strings;

import java.lang.ref.WeakReference;

public class ClearButtonEditText extends AppCompatEditText {

	private Drawable clearButtonDrawable;
	private boolean clearPressed;
	private WeakReference<KeyPreImeListener> keyPreImeListener;
	
	public ClearButtonEditText(Context context) {
		super(context);
		initAttributes(context, null, 0);
	}

	public ClearButtonEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public ClearButtonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs, defStyleAttr);
	}

	private void updateClearButton() {
		BitmapDrawable clearButton = null;
		if (clearButtonDrawable != null) {
			// The placeholder is the icon width plus half the left padding; a 24-pixel icon with
			// 16-pixel left padding reserves 32 pixels.
			int width = clearButtonDrawable.getIntrinsicWidth() + getPaddingLeft() / 2;
			Bitmap bmp = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(0);
			clearButton = new BitmapDrawable(getContext().getResources(), bmp);
			clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), 1);
		}
		Drawable[] ds = getCompoundDrawables();
		// The other three compound drawables are kept; the right one is removed whenever the text
		// is empty.
		setCompoundDrawables(ds[0], ds[1], Strings.isEmpty(getText()) ? null : clearButton, ds[3]);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		Drawable d = null;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ClearButtonEditText, defStyle, 0);
			if (a != null) {
				try {
					// An unreadable value leaves the drawable null, so no clear button is ever
					// shown.
					d = a.getDrawable(0);
				}
				catch (Exception e) {
					// Ignore invalid value
				}
				a.recycle();
			}
		}
		addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateClearButton();
			}
			
		});
		setOnTouchListener((v, event) -> {
            boolean pressed = false;
            // Hits are tested only on the press, against the right compound area, and only while
            // the placeholder is present.
            if ((event.getAction() == MotionEvent.ACTION_DOWN) && (getCompoundDrawables()[2] != null) &&
                    (event.getX() > getWidth() - getCompoundPaddingRight())) {
                setText("");
                updateClearButton();
                clearPressed = true;
                pressed = true;
            }
            else if ((event.getAction() == MotionEvent.ACTION_UP) && clearPressed) {
                pressed = true;
                clearPressed = false;
            }
            return pressed;
        });
		setClearButtonDrawable(d);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		Drawable[] ds = getCompoundDrawables();
		if ((ds[2] != null) && (clearButtonDrawable != null)) {
			int w = clearButtonDrawable.getIntrinsicWidth();
			int h = clearButtonDrawable.getIntrinsicHeight();
			// getScrollX is added so the icon stays at the visible right edge while the text
			// scrolls horizontally; with the figures above, the icon starts 8 pixels into the
			// reserved area.
			int x = getWidth() - getCompoundPaddingRight() + getPaddingLeft() / 2 + getScrollX();
			// Centered within the padded height: a height of 100, padding of 10 top and bottom,
			// and a 24-pixel icon give y = 10 + 56/2 = 38.
			int y = getPaddingTop() + (getHeight() - h - getPaddingTop() - getPaddingBottom()) / 2;
			clearButtonDrawable.setBounds(x, y, x + w, y + h);
			clearButtonDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The listener is held weakly, so once it has been collected, keys fall through to the
		// default handling.
		KeyPreImeListener listener = keyPreImeListener == null ? null : keyPreImeListener.get();
		if ((listener != null) && listener.onKeyPreImeEvent(keyCode, event))
			return true;
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The hint is removed while measuring, so only the text determines the size, not a longer
		// hint; it is then put back, and a failure at any step is ignored.
		CharSequence s = getHint();
		try {
			setHint(null);
		}
		catch (Throwable ex) {
			// Just in case
		}
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		catch (Throwable ex) {
			// Just in case
		}
		try {
			setHint(s);
		}
		catch (Throwable ex) {
			// Just in case
		}
	}

	public void setClearButtonDrawable(Drawable value) {
		clearButtonDrawable = value;
		updateClearButton();
	}

	public void setEvents(KeyPreImeListener value) {
		keyPreImeListener = value == null ? null : new WeakReference<KeyPreImeListener>(value);
	}

	public interface KeyPreImeListener {
		boolean onKeyPreImeEvent(int keyCode, KeyEvent event);
	}

}
