/*
 * Sends media button intents from a MediaSession to MediaButtonReceiver, and falls back to the
 * default handling only when that receiver does not take the intent.
 */
package com.seldezo.platform;

import android.content.Intent;
import android.media.session.MediaSession;

import com.seldezo.ui.MediaButtonReceiver;

class MediaButtonCallback extends MediaSession.Callback {
@Override
public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
    return MediaButtonReceiver.Companion.handleIntent(mediaButtonIntent) 
                || super.onMediaButtonEvent(mediaButtonIntent);
}
};
