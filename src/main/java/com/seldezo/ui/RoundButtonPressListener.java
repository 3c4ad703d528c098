/*
 * Callbacks for a RoundButton's toggle changes and its plain presses.
 */
package com.seldezo.ui;

interface RoundButtonPressListener {
    void onToggled(RoundButton button, boolean on);
    void onPressed(RoundButton button);
}
