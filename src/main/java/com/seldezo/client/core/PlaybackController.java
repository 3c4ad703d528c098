package com.seldezo.client.core;

import app.collections.ClipPlayer;
import app.collections.ResultListener;
import app.contacts.Channel;
import app.contacts.ContactItem;
import app.picture.cache.Contact;
import app.picture.cache.ContactCacheListener;
import com.seldezo.platform.MainThreadExecutor;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ProfileAudioPlayer;
import com.seldezo.platform.TimeUtils;
import com.seldezo.ui.SeldezoBase;

/**
 * Controls playback of media associated with the current item.
 */
public class PlaybackController implements ContactCacheListener, ResultListener {
    /**
     * All fields are read and written on the main thread. The public entry points and callbacks
     * post their work there.
     */
    private Channel currentItem;
    private ClipPlayer player;
    private long startTime;
    private boolean playing;
    private PlaybackStateListener listener;
    private ClientSession client;

    public PlaybackController(ClientSession client, PlaybackStateListener listener) {
        this.client = client;
        this.listener = listener;
    }

    /**
     * Detaches the controller from the current listener.
     */
    public void detach() {
        listener = null;
    }

    /**
     * Sets given {@code item} to be the new current item and
     * starts its playback when it is ready; runs on the main thread.
     * @param item The item to control
     */
    public void setCurrentItem(Channel item) {
        // Called off the main thread, the change is posted and happens later, so callers must not
        // expect it to have taken effect when this returns.
        if(Thread.currentThread() != SeldezoBase.getInstance().getMainLooper().getThread()) {
            MainThreadExecutor.getInstance().post(() -> applyItem(item), 0);
        } else {
            applyItem(item);
        }
    }

    /**
     * Stops current playback (including preloading)
     */
    public void stop() {
        if(Thread.currentThread() != SeldezoBase.getInstance().getMainLooper().getThread()) {
            MainThreadExecutor.getInstance().post(() -> stopPlayback(true), 0);
        } else {
            stopPlayback(true);
        }
    }

    /**
     * Run on UI thread
     */
    private void applyItem(Channel item) {
        // Only an effective status of 2 counts as playing.
        boolean newPlaying = item != null && item.getEffectiveStatus() == 2;
        // Same item in the same playing state: nothing to do.
        if ((item == currentItem) && (newPlaying == playing)) {
            return;
        }

        if (item != null && !item.matches(item)) {
            return;
        }

        // Stops the previous player without notifying the listener or releasing audio. Both of
        // those are done below when needed.
        stopPlayback(false);

        // When offline is allowed, nothing plays. Control falls through to release audio and
        // notify the listener.
        if(!client.isOfflineAllowed()) {
            currentItem = null;
            playing = false;
            // Muted, blocked or non-playing items leave no current item.
            if (item != null && !item.isMuted() && !item.isBlocked() && newPlaying) {
                currentItem = item;
                playing = true;
                Contact contact = item.getProfile();
                // A profile missing or with a timestamp below 1 is loaded again. The result may
                // arrive later through onHit or onMiss, tagged with this item.
                if ((contact == null) || (contact.getTimestamp() < 1)) {
                    contact = client.getContactCache().fetchProfile(item.getRawName(), client.getAccount().getNetworkUrl(), item.getProfileVersion(), false, this, item, true);
                }
                if ((contact != null) && (contact.getTimestamp() > 1)) {
                    play(contact.getVoice());
                }
                // Returns without releasing audio while playback is pending or running.
                return;
            }
        }
        client.getAudioController().release(4);
        notifyListener(false);
    }

    /**
     * Checks if given {@code contact }is currently active as the one
     * that we are playing media for.
     * @return {@code true} if current {@link Channel} is the one we are
     * playing media for
     */
    public boolean isCurrent(ContactItem contact) {
        // An item counts as current only while a player exists, not during profile loading.
        return ((contact != null) && (currentItem != null) && (player != null) && contact.matches(currentItem));
    }

    /**
     * Returns the time elapsed since the playback started, in milliseconds:
     * @return The elapsed time, or {@code -1} if playback hasn't started
     */
    public int getElapsedTime() {
        if (startTime <= 0) {
            return -1;
        }
        // The int cast covers about 24.8 days of playback.
        return (int)(TimeUtils.getElapsedMillis() - startTime);
    }

    /**
     * Contact cache callback (our preload hit)
     */
    @Override
    public void onHit(Object tag, String key, int priority, Contact contact) {
        MainThreadExecutor.getInstance().post(() -> {
            // Tags are compared by identity, so callbacks for an item that has since been replaced
            // are dropped.
            if (tag != currentItem) {
                return;
            }
            if ((contact != null) && (contact.getTimestamp() > 1)) {
                play(contact.getVoice());
            }
        }, 0);
    }

    /**
     * Contact cache callback (our preload miss)
     */
    @Override
    public void onMiss(Object tag, String key, int priority) {
        MainThreadExecutor.getInstance().post(() -> {
            if (tag != currentItem) {
                return;
            }

            // A miss with no player running releases the audio that was reserved for this
            // playback.
            if (player == null) {
                client.getAudioController().release(4);
            }
        }, 0);
    }

    /**
     * Player callback (start)
     */
    @Override
    public void onClipStarted(ClipPlayer clipPlayer, Object tag) {
        MainThreadExecutor.getInstance().post(() -> {
            if ((tag == null) || (tag != currentItem)) {
                return;
            }
            startTime = TimeUtils.getElapsedMillis();
            notifyListener(false);
        }, 0);
    }

    /**
     * Player callback (stop)
     */
    @Override
    public void onClipFinished(ClipPlayer clipPlayer, boolean flag, Object tag) {
        MainThreadExecutor.getInstance().post(() -> {
            if ((tag == null) || (tag != currentItem)) {
                return;
            }
            if (player != null) {
                player.setListener(null, null);
                player = null;
            }

            // A true flag re-enables the item and reports not waiting. A false flag reports
            // waiting.
            if (flag) {
                currentItem.setEnabled(true);
            }
            notifyListener(!flag);
            client.getAudioController().release(4);
        }, 0);
    }

    /**
     * Notifies current listener of state changes (playing/waiting)
     */
    private void notifyListener(boolean waiting) {
        // Copied to a local so that a concurrent detach() cannot null the field between the check
        // and the call.
        PlaybackStateListener l = listener;
        if (l == null) {
            return;
        }
        l.onStateChanged(waiting);
    }

    /**
     * Stops current playback
     * @param external If {@code true}, also notifies the listener
     *                 and releases the audio
     */
    private void stopPlayback(boolean external) {
        if (player != null) {
            player.setListener(null, null);
            player.stop();
            player = null;
        }
        // The listener hears about a stop only for external stops that had an item.
        if ((currentItem != null) && (external)) {
            notifyListener(false);
        }
        // Cleared on every stop so that later player callbacks carrying the old tag are ignored.
        currentItem = null;
        startTime = 0;

        if (external) {
            client.getAudioController().release(4);
        }
    }

    /**
     * Plays given file {@code s} as the current message.
     * @param s The file location/audio stream URI
     */
    private void play(String s) {
        // An empty voice location re-enables the item and notifies without playing anything.
        if (!MediaUtils.isEmpty(s)) {
            Logger.logInfo("Playing: " + s);
            ProfileAudioPlayer newPlayer = new ProfileAudioPlayer();
            newPlayer.setListener(this, currentItem);
            // The player is kept and audio acquired only when play succeeds. Otherwise the new
            // player is dropped.
            if (newPlayer.play(s)) {
                player = newPlayer;
                notifyListener(false);
                client.getAudioController().acquire(4);
            }
        } else if (currentItem != null) {
            currentItem.setEnabled(true);
            notifyListener(false);
        }
    }
}
