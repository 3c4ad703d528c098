/*
 * Updates a settings control each time an observed LiveData value changes, with kind choosing how
 * the new value is combined with the other stored sources. Each case casts owner to
 * SettingsActivity and sets the view's text to createControlText(view, first text, second text,
 * flag), reading the flag from fallbackSource when it is present. Cases 0 and 2 take the new value
 * as the first text and read the second from liveData. Case 1 takes it as the second text and
 * reads the first from liveData.
 */
package com.seldezo.ui.settings;

import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public final class SettingsObserver implements Observer {

    public final int kind;
    public final Object owner;
    public final Object view;
    public final Object liveData;
    public final Object fallbackSource;

    @Override
    public final void onChanged(Object newValue) {
        switch (this.kind) {
            case 0: {
                String text = (String) newValue;
                CompoundButton button = (CompoundButton) this.view;
                LiveData secondSource = (LiveData) this.liveData;
                // A missing second source passes null instead of failing.
                String secondText = secondSource != null ? (String) secondSource.getValue() : null;
                LiveData flagSource = (LiveData) fallbackSource;
                button.setText(((SettingsActivity) this.owner).createControlText(button, text, secondText, flagSource != null ? (Boolean) flagSource.getValue() : null));
                return;
            }
            case 1: {
                String text = (String) newValue;
                CompoundButton button = (CompoundButton) this.view;
                // Unlike cases 0 and 2, this case needs liveData to be non-null.
                CharSequence firstText = (CharSequence) ((LiveData) this.liveData).getValue();
                LiveData flagSource = (LiveData) fallbackSource;
                button.setText(((SettingsActivity) this.owner).createControlText(button, firstText, text, flagSource != null ? (Boolean) flagSource.getValue() : null));
                return;
            }
            // Same as case 0, but for a plain TextView rather than a CompoundButton.
            case 2: {
                String text = (String) newValue;
                TextView textView = (TextView) this.view;
                LiveData secondSource = (LiveData) this.liveData;
                String secondText = secondSource != null ? (String) secondSource.getValue() : null;
                LiveData flagSource = (LiveData) fallbackSource;
                textView.setText(((SettingsActivity) this.owner).createControlText(textView, text, secondText, flagSource != null ? (Boolean) flagSource.getValue() : null));
                return;
            }
            default:
                // Any kind outside 0 to 2 throws a NullPointerException.
                throw null;
        }
    }

    public SettingsObserver(int kind, Object owner, Object view, Object liveData, Object fallbackSource) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
        this.liveData = liveData;
        this.fallbackSource = fallbackSource;
    }
}
