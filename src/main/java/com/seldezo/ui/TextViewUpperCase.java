/*
 * Text view that passes every text it is given through Strings.upperCase before storing it.
 */
package com.seldezo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seldezo.platform.Strings;

public class TextViewUpperCase extends TextView {
	public TextViewUpperCase(Context context) {
		super(context);
	}

	public TextViewUpperCase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewUpperCase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setText(CharSequence value, BufferType type) {
		// setText(CharSequence) also ends up in this overload, so plain setText calls are
		// converted too.
		super.setText(Strings.upperCase(value), type);
	}
}
