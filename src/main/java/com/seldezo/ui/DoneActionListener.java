/*
 * Editor action listener that turns the keyboard's Done action into a press of a dialog's positive
 * button.
 */
package com.seldezo.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

public final class DoneActionListener implements TextView.OnEditorActionListener {
    public final DialogInterface.OnClickListener listener;

    public DoneActionListener(DialogInterface.OnClickListener onClickListener) {
        this.listener = onClickListener;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 6 is EditorInfo.IME_ACTION_DONE; any other action returns false, so the text view
        // applies its default handling.
        if (i != 6) {
            return false;
        }
        // -1 is DialogInterface.BUTTON_POSITIVE; the dialog argument is null, so the wrapped
        // listener must not rely on it.
        this.listener.onClick(null, -1);
        return true;
    }
}
