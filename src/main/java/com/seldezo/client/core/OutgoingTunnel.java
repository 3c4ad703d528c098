/*
 * Tracks one outgoing tunnel to a contact: its first valid address and whether that address is
 * relayed, plus the channel id. It also holds the flags, audio sink and key set by configure, a
 * rolling sequence counter, and activity times for staleness and readiness checks.
 */
package com.seldezo.client.core;

import app.codec.ByteTransform;
import app.contacts.ContactItem;
import app.transport.ServerAddress;

import com.seldezo.platform.TimeUtils;
import com.seldezo.platform.audio.AudioFormatInfo;

public class OutgoingTunnel extends TunnelBase {
    private AudioFormatInfo audioSink;
    private boolean relayed;
    private boolean ready;
    /**
     * Starts at -1 so the first advanceSequence yields 0.
     */
    private int sequence = -1;
    private int nextSequence = 0;
    /**
     * Starts at the inherited creation time, so a tunnel never touched turns stale 60 seconds
     * after creation.
     */
    private long lastActivity = created;
    private ServerAddress address;

    public OutgoingTunnel(ContactItem session) {
        super(session);
    }

    /**
     * Steps by 600 and wraps to 0 once the value reaches 10000: -1 gives 0, then 600, up to 9600
     * giving 10200, and 10200 gives 0.
     */
    public void advanceSequence() {
        if (sequence < 0 || sequence >= 10000) {
            nextSequence = 0;
        } else {
            nextSequence = sequence + 600;
        }
        sequence = nextSequence;
    }

    public ServerAddress getAddress() {
        return this.address;
    }

    public AudioFormatInfo getAudioSink() {
        return this.audioSink;
    }

    public int getNextSequence() {
        return this.nextSequence;
    }

    public boolean isStale() {
        return lastActivity + 60000L <= TimeUtils.getElapsedMillis();
    }

    public boolean isRelayed() {
        return this.relayed;
    }

    public boolean isRecent() {
        // Recent means within 15 seconds of the inherited lastActive time.
        return lastActive + 15000L > TimeUtils.getElapsedMillis();
    }

    public boolean isReadyAndRecent() {
        return isRecent() && ready;
    }

    public void touch() {
        lastActivity = TimeUtils.getElapsedMillis();
    }

    public void markReady() {
        this.ready = true;
    }

    @Override
    public ContactItem getSession() {
        return session;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        if (key != null) {
            str.append("encrypted ");
        } else {
            str.append("unencrypted ");
        }
        str.append("tunnel out [");
        str.append(channelId);
        str.append("] to ");
        str.append(session);
        if (audioSink != null) {
            str.append(" (");
            str.append(audioSink);
            str.append(")");
        }
        return str.toString();
    }

    public void configure(int flags, AudioFormatInfo audioSink, ByteTransform keyData) {
        this.flags = flags;
        this.audioSink = audioSink;
        this.key = keyData;
    }

    @Override
    public void setSession(ContactItem session) {
        this.session = session;
    }

    public void setAddress(ServerAddress address, int channelId, boolean relayed) {
        // Null or invalid addresses are ignored. A valid one always updates channelId, but address
        // and relayed change only while no valid address is stored, so the first valid address
        // sticks.
        if (address != null && address.isValid()) {
            this.channelId = channelId;
            if (this.address == null || !this.address.isValid()) {
                this.address = address;
                this.relayed = relayed;
            }
        }
    }
    
    public void setSequence(int value) {
    	sequence = value;
    }
}
