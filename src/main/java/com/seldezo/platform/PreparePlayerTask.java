/*
 * A background task that loads a source into a MediaPlayer and starts asynchronous preparation for
 * a ProfileAudioPlayer. If preparation fails, the error is logged and reported through
 * onPrepareFailed, and the player is released.
 */
package com.seldezo.platform;

import android.media.MediaPlayer;

import com.seldezo.client.core.AppLog;

import app.collections.BackgroundTask;

class PreparePlayerTask extends BackgroundTask {

    PreparePlayerTask(ProfileAudioPlayer owner, String name, MediaPlayer player, String data) {
        super(name);
        this.owner = owner;
        this.player = player;
        this.source = data;
    }

    private final ProfileAudioPlayer owner;
    private final MediaPlayer player;
    private final String source;

    @Override
    protected void execute() {
        // The identity check against owner.player drops tasks for players that were replaced
        // before this task ran.
        if (owner.player != player)
            return;

        try {
            player.setDataSource(source);
            player.prepareAsync();
        }
        catch (Throwable t) {
            AppLog.logError("Error while preparing profile audio", "entry", "Error while preparing profile audio", t);
            owner.onPrepareFailed(player);
            try {
                player.release();
            }
            catch (Throwable t2) {
                AppLog.logError("Error while releasing profile audio", "entry", "Error while releasing profile audio", t2);
            }
        }
    }
}
