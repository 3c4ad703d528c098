package com.seldezo.ui.messages;

import android.content.Intent;

/**
 * A message the app shows the user until it no longer applies: update() re-reads whether it is
 * active, getIntent() is the screen it opens.
 */
public interface AppMessage {
    AppMessageKind getKind();

    void update();

    boolean isActive();

    Intent getIntent();

    /**
     * The text shown in the persistent notification bar.
     */
    CharSequence getTitle();

    CharSequence getText();
}
