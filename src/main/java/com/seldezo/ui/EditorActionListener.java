/*
 * Keyboard action listener that treats the Done action as pressing a dialog's positive button.
 */
package com.seldezo.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final DialogInterface.OnClickListener listener;

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        DialogInterface.OnClickListener listener = this.listener;
        int activityCount = MainActivity.defaultValue;
        // Action 6 is EditorInfo.IME_ACTION_DONE and -1 is DialogInterface.BUTTON_POSITIVE, passed
        // with no dialog. Other actions return false, so default handling continues.
        if (actionId == 6) {
            listener.onClick(null, -1);
            return true;
        }
        return false;
    }

    public EditorActionListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }
}
