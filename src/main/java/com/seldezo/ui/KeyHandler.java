/*
 * Callback taking a key code and KeyEvent and returning a boolean.
 */
package com.seldezo.ui;

import android.view.KeyEvent;

public interface KeyHandler {
   boolean onKey(int keyCode, KeyEvent event);
}
