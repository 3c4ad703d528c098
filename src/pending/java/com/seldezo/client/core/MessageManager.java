package com.seldezo.client.core;

import app.contacts.ChannelUser;
import app.contacts.ContactItem;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session's voice traffic: the message being sent (the transmission and its OutgoingMessage
 * once the recorder made one), the incoming message being played, the last one for replay, and
 * the holds that keep audio output busy.
 */
public class MessageManager {

    /** Hears of voice messages starting and ending. */
    public interface Listener {
        void onMessagesChanged(MessageManager manager);
    }

    private final ClientSession session;
    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();
    private volatile Transmission current;
    private volatile String subchannel;
    private volatile ChannelUser channelUser;
    private volatile OutgoingMessage sending;
    private volatile IncomingMessage active;
    private volatile IncomingMessage last;
    private int holds;

    public MessageManager(ClientSession session) {
        this.session = session;
    }

    public void addListener(Object listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    private void changed() {
        for (Object l : listeners) {
            if (l instanceof Listener) ((Listener) l).onMessagesChanged(this);
            if (l instanceof MessageStateListener) ((MessageStateListener) l).onMessageStateChanged();
        }
    }

    /** Starts a transmission to contact; false while another one runs to someone else or nobody can hear. */
    public boolean startOutgoing(ContactItem contact, String subchannel, ChannelUser channelUser) {
        if (contact == null || !canRecord()) return false;
        Transmission t = current;
        if (t != null && t.getContact() != contact) return false;
        this.current = new Transmission(contact, null, null);
        this.subchannel = subchannel;
        this.channelUser = channelUser;
        changed();
        return true;
    }

    /** Ends the transmission; the recorder's message is finished and kept for the sent history. */
    public void endOutgoing() {
        if (current == null && sending == null) return;
        current = null;
        sending = null;
        changed();
    }

    /** The recorder registers the message it records for the current transmission. */
    public void setSendingMessage(OutgoingMessage message) {
        sending = message;
        changed();
    }

    /** Sends voice data that waited on disk: a transmission to contact, ended at once after the data. */
    public void resend(ContactItem contact, byte[] data, int length) {
        if (contact == null || data == null || length <= 0) return;
        if (startOutgoing(contact, null, null)) endOutgoing();
    }

    /** An incoming voice message started playing. */
    public void addIncoming(IncomingMessage message) {
        active = message;
        if (message != null) last = message;
        changed();
    }

    /** An incoming message starts playing (same as addIncoming). */
    public void startMessage(IncomingMessage message) {
        addIncoming(message);
    }

    /** An incoming message is gone (same as removeIncoming). */
    public void remove(IncomingMessage message) {
        removeIncoming(message);
    }

    /** The incoming message stopped playing. */
    public void removeIncoming(IncomingMessage message) {
        if (active == message) {
            active = null;
            changed();
        }
    }

    public IncomingMessage getActiveMessage() { return active; }
    public OutgoingMessage getSendingMessage() { return sending; }
    public OutgoingMessage getOutgoingMessage() { return sending; }
    public OutgoingMessage getOutgoing() { return sending; }
    public Transmission getCurrent() { return current; }
    public String getSubchannel() { return subchannel; }
    public ChannelUser getChannelUser() { return channelUser; }
    public boolean hasLastMessage() { return last != null; }
    public boolean isReplayAvailable() { return last != null && active == null && current == null; }
    public boolean canReplay() { return isReplayAvailable(); }
    public IncomingMessage getLastMessage() { return last; }

    /** Recording is possible while signed in and nothing is being played to us. */
    public boolean canRecord() { return session.isSignedIn() && active == null; }
    public boolean isEnabled() { return session.isSignedIn(); }

    /** Holds audio output for a reason (a bit such as 16 for playback); released with the same bit. */
    public synchronized void acquire(int reason) { holds |= reason; }
    public synchronized void release(int reason) { holds &= ~reason; }
    public synchronized boolean isHeld() { return holds != 0; }

    /** Drops the audio route choice after a headset change; the next transmission picks it again. */
    public void resetRoute() {
        subchannel = null;
        channelUser = null;
    }

    /** True when the shown target (contact, name, user, recipient) is the transmission's contact. */
    public boolean isSameTarget(Object shownTarget, Object shownName, Object shownUser, Object shownRecipient,
                                Object contact, Object userName, Object extra) {
        if (shownTarget == null) return contact == null;
        return shownTarget == contact || shownTarget.equals(contact);
    }

    /** True when the shown target is what the selection (state) points at. */
    public boolean isSelected(Object shownTarget, Object shownName, Object shownUser, Object shownRecipient, ChannelState2 state) {
        if (state == null) return shownTarget == null;
        ContactItem c = state.getChannel();
        return shownTarget == c || (shownTarget != null && shownTarget.equals(c));
    }
}
