/*
 * Wraps audio focus changes in one listener, created per instance and returned on every call,
 * which forwards each change to onFocusChanged.
 */
package com.seldezo.ui;

import android.media.AudioManager;

public abstract class AudioFocusHandler {
    private AudioManager.OnAudioFocusChangeListener focusListener = focus -> onFocusChanged(focus);

    public AudioManager.OnAudioFocusChangeListener getFocusListener() {
        return focusListener;
    }

    public abstract void onFocusChanged(int focus);    
}
