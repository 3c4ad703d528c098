package com.seldezo.ui;

import android.view.View;

/**
 * Opens the keyboard for a field once its dialog is on the screen.
 */
final class ShowKeyboardRunnable implements Runnable {
    private final View view;

    ShowKeyboardRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        KeyboardUtils.showKeyboard(view);
    }
}
