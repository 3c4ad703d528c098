/*
 * Link movement method that consumes the initial touch-down on text views not focusable in touch
 * mode, without passing it to LinkMovementMethod; key movement goes through unchanged.
 */
package com.seldezo.ui;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

final class NoFocusLinkMovementMethod extends LinkMovementMethod {
    @Override // android.text.method.LinkMovementMethod
    protected boolean handleMovementKey(TextView widget, Spannable buffer, int keyCode, int movementMetaState, KeyEvent event) {
        return super.handleMovementKey(widget, buffer, keyCode, movementMetaState, event);
    }

    @Override // android.text.method.LinkMovementMethod, android.text.method.ScrollingMovementMethod
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (widget == null) {
            return false;
        }
        int action = event.getAction();
        // Action 0 is MotionEvent.ACTION_DOWN; every other action, and any action on a view
        // focusable in touch mode, goes to the superclass.
        if (widget.isFocusableInTouchMode() || action != 0) {
            return super.onTouchEvent(widget, buffer, event);
        }
        return true;
    }
}
