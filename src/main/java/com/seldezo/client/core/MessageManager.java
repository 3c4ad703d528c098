package com.seldezo.client.core;

import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.audio.jitter.AudioSessionProvider;
import app.audio.jitter.AudioStream;
import com.seldezo.platform.permission.PermissionHelper;
import com.seldezo.platform.ptt.ButtonSource;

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
    volatile OutgoingMessage sendingMessage;
    private volatile IncomingMessage active;
    private volatile IncomingMessage last;
    private int holds;
    private volatile ButtonSource nextSource;
    private volatile PttButton nextButton;
    private volatile AudioStream nextStream;

    public MessageManager(ClientSession session) {
        this.session = session;
    }

    /** The next id for a command the client sends (message, text, location): one counter for them all. */
    public int nextId() {
        return OutgoingMessage.newMessageId();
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
        // the overlays show the levels of the playing and the recording message
        AudioStateEvents.INSTANCE.onDecoderLevelChanged();
        // the audio state event (25): the service's notification, the emergency's transmit limit, the talk page
        session.postEvent(new com.seldezo.client.core.events.Event(25));
    }

    /** The session's selected contact changed (ClientSession.selectContact): the state listeners hear of it. */
    public void onContactSelected() {
        for (Object l : listeners) {
            if (l instanceof MessageStateListener) ((MessageStateListener) l).onContactSelected();
        }
    }

    /** Starts a transmission to contact; false while another one runs to someone else or nobody can hear. */
    public boolean startOutgoing(ContactItem contact, String subchannel, ChannelUser channelUser) {
        return startOutgoing(contact, subchannel, channelUser, nextButton, nextSource, null);
    }

    /**
     * What starts the next transmission: its source and button, and for VOX the encoder that
     * already holds the start of the speech (VoxProcessor wrote it before asking to send).
     */
    public void prepareOutgoing(Object source, Object button, Object stream) {
        nextSource = source instanceof ButtonSource ? (ButtonSource) source : null;
        nextButton = button instanceof PttButton ? (PttButton) button : null;
        nextStream = stream instanceof AudioStream ? (AudioStream) stream : null;
    }

    /**
     * Starts a transmission to contact from button (source), with the emergency id of an SOS
     * message: its OutgoingMessage records, encodes and sends through the tunnel.
     */
    public boolean startOutgoing(ContactItem contact, String subchannel, ChannelUser channelUser,
                                 PttButton button, ButtonSource source, String emergencyId) {
        AudioStream stream = nextStream;
        nextSource = null;
        nextButton = null;
        nextStream = null;
        if (contact == null || !canRecord()) return false;
        // No microphone: the permission error (82) names the press's source, which may show the microphone dialog (Svc).
        if (!PermissionHelper.hasRecordAudio()) {
            session.postEvent(new com.seldezo.client.core.events.Event(82, PermissionHelper.RECORD_AUDIO, source));
            return false;
        }
        Transmission t = current;
        if (t != null && t.getContact() != contact) return false;
        if (t != null && sendingMessage != null && sendingMessage.isActive()) return true;
        this.current = new Transmission(contact, button, source);
        this.subchannel = subchannel;
        this.channelUser = channelUser;
        OutgoingMessage message = new OutgoingMessage(session, this, contact, subchannel, channelUser, button, source, emergencyId);
        message.prepared = stream;
        session.outgoingMessages.add(message);
        setSendingMessage(message);
        session.post(new DeferredCallRunnable(this, message));
        return true;
    }

    /** Ends the transmission; the recorder's message is finished and kept for the sent history. */
    public void endOutgoing() {
        OutgoingMessage message = sendingMessage;
        if (current == null && message == null) return;
        current = null;
        sendingMessage = null;
        if (message != null) message.finish();
        changed();
    }

    /** Stops all voice traffic: the transmission ends and the playing message is paused and dropped. */
    public void reset() {
        endOutgoing();
        IncomingMessage message = active;
        if (message != null) {
            message.suspend();
            removeIncoming(message);
        }
    }

    /** The recorder registers the message it records for the current transmission. */
    public void setSendingMessage(OutgoingMessage message) {
        sendingMessage = message;
        changed();
    }

    /** A message being sent changed state (connected, ended, failed). */
    void onMessageStateChanged(OutgoingMessage message) {
        changed();
    }

    /**
     * An encoder for a message to contact: the first codec the store encodes with (speex before
     * amr). offline tells that the message waits on the server for the contact.
     */
    public AudioStream openStream(ContactItem contact, boolean offline) {
        AudioSessionProvider store = ServiceLocator.getStore();
        if (contact == null || store == null) return null;
        int codecs = store.getMaxSessions();
        int codec = Integer.lowestOneBit(codecs);
        return codec != 0 ? store.openStream(codec, 0) : null;
    }

    /** The encoder of the message being sent, null when nothing is recorded or VOX's own encoder records it (VOX keeps hearing it for the speech's end). */
    public AudioStream getCurrentRecorder() {
        OutgoingMessage message = sendingMessage;
        return message != null && message.prepared == null ? message.getEncoder() : null;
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

    /** An incoming message starts playing (same as addIncoming): the incoming sound (the Alerts screen's), then the message; a muted one plays only as a replay. */
    public void startMessage(IncomingMessage message) {
        addIncoming(message);
        if (message != null && message.isMuted() && !message.isReplay()) return;
        if (message != null) session.getSettingsStore().canAbort(null);
        if (message != null) message.start();
    }

    /** An incoming message is gone (same as removeIncoming). */
    public void remove(IncomingMessage message) {
        removeIncoming(message);
    }

    /** The playing message's state changed (its decoder started): listeners hear of it. */
    public void flush() {
        changed();
    }

    /** An incoming message ended: it is no longer the one playing and stays the last one for replay. */
    public void finishMessage(IncomingMessage message) {
        removeIncoming(message);
        if (message != null) session.postEvent(new com.seldezo.client.core.events.MessageEvent(message));
    }

    /** The incoming message stopped playing. */
    public void removeIncoming(IncomingMessage message) {
        if (active == message) {
            active = null;
            changed();
        }
    }

    public IncomingMessage getActiveMessage() { return active; }
    public OutgoingMessage getSendingMessage() { return sendingMessage; }
    public OutgoingMessage getOutgoingMessage() { return sendingMessage; }
    public OutgoingMessage getOutgoing() { return sendingMessage; }
    public Transmission getCurrent() { return current; }

    // The transmit state as the LEDs read it (LedController).
    /** A voice message is coming in. */
    public boolean isIncoming() { return active != null; }
    /** The incoming message being played; null when none. */
    public IncomingMessage getIncomingStream() { return active; }
    /** A transmission runs and its message records. */
    public boolean isOutgoing() { OutgoingMessage m = sendingMessage; return current != null && m != null && m.getEncoder() != null; }
    /** The message of the running transmission; null when none. */
    public OutgoingMessage getOutgoingStream() { return sendingMessage; }
    /** A transmission started and its message does not record yet. */
    public boolean isConnecting() { OutgoingMessage m = sendingMessage; return current != null && (m == null || m.getEncoder() == null); }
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

    /**
     * A PTT button reported a state of its own (a BLE button, before the press or release it
     * raises): the listeners hear of it, as of a message change, and refresh what they show.
     */
    public void onButtonActivity() { changed(); }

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
    public boolean isSelected(Object shownTarget, Object shownName, Object shownUser, Object shownRecipient, ContactSelection state) {
        if (state == null) return shownTarget == null;
        ContactItem c = state.getChannel();
        return shownTarget == c || (shownTarget != null && shownTarget.equals(c));
    }
}
