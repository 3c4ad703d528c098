/*
 * Emoji-capable message input that sets up multi-line, auto-corrected sentence text with a Done
 * action. When a send listener is set, it turns key code 5 into a send callback. setMode picks the
 * length limit: a short limit for alert messages that leaves room for a suffix text, otherwise
 * 4096 characters. Both constructors apply the same setup, so a change to one must be copied to
 * the other.
 */
package com.seldezo.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.vanniktech.emoji.EmojiEditText;
import com.seldezo.platform.AppGlobals;

public class TextingEditText extends EmojiEditText {
	private TextingEditTextCallback sendListener;

    public TextingEditText(Context context) {
        super(context);

		setGravity(Gravity.CENTER_VERTICAL);
		// Starts in TEXT mode, so the 4096-character filter is in place from construction.
		setMode(AlertType.TEXT);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public TextingEditText(Context context, AttributeSet attrs) {
    	super(context, attrs);

    	setGravity(Gravity.CENTER_VERTICAL);
		setMode(AlertType.TEXT);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Consumes the down of key code 5 only while a listener is set, so the up event below can
    	// fire the callback without the default handling also running.
    	if ((keyCode == 5) && (sendListener != null))
    		return true;
		return super.onKeyDown(keyCode, event);
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == 5) {
			// Copied to a local so the null check and the call use the same listener.
			TextingEditTextCallback sendListener = this.sendListener;
			if (sendListener != null) {
				sendListener.onEditTextReady(this);
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	public void setMode(AlertType value) {
		if (value == AlertType.ALERT) {
			String suffix = AppGlobals.getDeviceInfo().formatName("text_message_upgrade");
			// Limit is 140 minus the suffix and one separating character; for example a
			// 20-character suffix leaves 119 characters. setFilters replaces any filters set
			// earlier.
			setFilters(new InputFilter[]{new InputFilter.LengthFilter(140 - (suffix.length() + 1))});
		}
		else
			setFilters(new InputFilter[]{new InputFilter.LengthFilter(4096)});
	}

	public void setSendListener(TextingEditTextCallback listener) {
    	sendListener = listener;
    }
}
