package com.seldezo.client.core;

import app.audio.jitter.AudioSessionProvider;
import app.audio.jitter.AudioStream;
import app.audio.jitter.AudioStreamCallback;
import app.collections.ItemList;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.history.VoiceHistoryItem;
import app.history.MessageHistory;
import app.transport.ServerAddress;
import app.transport.SupernodeClient;
import app.transport.UdpConnection;

import com.seldezo.platform.ObjectList;
import com.seldezo.platform.TimeUtils;
import com.seldezo.platform.audio.AudioRecorderBase;
import com.seldezo.platform.ptt.ButtonSource;

/**
 * One push-to-talk voice message being sent, the mirror of IncomingMessage. startRecording opens
 * an encoder (the first codec the store encodes with), sends the "message" connect command
 * (ConnectCommand) and records; each packet the encoder hands over is kept for the history record
 * and, once the server has taken the connect, sent through the tunnel to the answering address as
 * a binary packet (length, message id, page id, payload; little-endian). finish stops the
 * encoder, sends what is left and the end_message (DisconnectTask), and updates the history
 * record (a BufferedPacketSource, added to the session's history when recording starts).
 */
public class OutgoingMessage implements AudioStreamCallback {

    /** 0 new, 1 connecting, 2 sending, 3 ended, 4 failed. */
    int state;
    /** The server took the connect command. */
    boolean connected;
    /** The end was asked for (key released); the rest is sent, then end_message. */
    boolean disconnecting;
    /** The encoder stopped and end_message went out (or the message failed). */
    boolean finished;
    /** The message may be delivered to an offline contact (kept on the server). */
    boolean allowOffline;
    /** The server acknowledged a pause of the tunnel (offline delivery). */
    boolean completed;

    private final ClientSession session;
    private final MessageManager manager;
    private final ContactItem contact;
    private final String subchannel;
    private final ChannelUser channelUser;
    private final PttButton button;
    private final ButtonSource source;
    private final String emergencyId;
    private final int messageId;
    private final BufferedPacketSource record;
    private final ItemList packets = new ObjectList();
    private final long createdAt = TimeUtils.getElapsedMillis();
    private long recordingSince;
    private int sentCount;
    private int peakLevel;
    private AudioStream encoder;
    private ConnectCommand connect;
    private ServerAddress address;
    private boolean tcp;
    private UdpConnection link;
    private OutgoingTunnel tunnel;
    private String codecName;
    private byte[] codecHeader;
    private int packetMs;
    private boolean stored;
    /** The VOX encoder already recording the start of the speech, used instead of a new one. */
    AudioStream prepared;
    /** The history the record was added to (updated there when the message ends). */
    private MessageHistory inHistory;

    private static int lastMessageId = (int) (System.currentTimeMillis() & 0x3FFFFFFF);

    static synchronized int newMessageId() {
        lastMessageId = (lastMessageId + 1) & 0x7FFFFFFF;
        return lastMessageId;
    }

    public OutgoingMessage(ClientSession session, MessageManager manager, ContactItem contact, String subchannel,
                           ChannelUser channelUser, PttButton button, ButtonSource source, String emergencyId) {
        this.session = session;
        this.manager = manager;
        this.contact = contact;
        this.subchannel = subchannel;
        this.channelUser = channelUser;
        this.button = button;
        this.source = source;
        this.emergencyId = emergencyId;
        this.messageId = newMessageId();
        this.allowOffline = !contact.isOnlineStatus();
        this.record = new BufferedPacketSource(this);
    }

    // ------------------------------------------------------------------ what the screens read

    public ContactItem getContact() { return contact; }
    public ContactItem getRecipient() { return contact; }
    public String getSubchannel() { return subchannel; }
    public ChannelUser getChannelUser() { return channelUser; }
    public String getChannelUserName() { return channelUser != null ? channelUser.getDisplayName() : null; }
    public PttButton getButton() { return button; }
    public PttButton getQueue() { return button; }
    public ButtonSource getSource() { return source; }
    public ButtonSource getMode() { return source; }
    public String getEmergencyId() { return emergencyId; }
    public int getMessageId() { return messageId; }
    public VoiceHistoryItem getMessageSink() { return record; }

    /** True until the server took the connect command (the screens show "connecting"). */
    public synchronized boolean shouldWait() { return !connected && !finished; }
    public boolean isConnecting() { return shouldWait(); }

    /** Recording or sending, not yet ended. */
    public synchronized boolean isActive() { return !disconnecting && !finished; }

    /** Time since recording started (since creation before that). */
    public long getElapsedMillis() {
        long since = recordingSince > 0 ? recordingSince : createdAt;
        return TimeUtils.getElapsedMillis() - since;
    }

    /** The microphone level on the 0..30 scale the level bars use. */
    public int getRecorderDepth() {
        AudioStream e = encoder;
        if (e instanceof AudioRecorderBase) {
            return ((AudioRecorderBase) e).getRecorder().getPeakLevel() * 30 / 100;
        }
        return 0;
    }

    /** The loudest microphone level (0..100) heard while recording, for the analytics. */
    public Integer getVoiceValue() { return recordingSince > 0 ? peakLevel : null; }

    /** The encoder recording this message, null before startRecording and after the end. */
    public AudioStream getEncoder() { return encoder; }

    // ------------------------------------------------------------------ recording and sending

    /**
     * Opens the encoder, adds the record to the history, sends the connect command and starts the
     * microphone. A failure ends the message.
     */
    public void startRecording() {
        AudioStream e;
        synchronized (this) {
            if (state != 0) return;
            state = 1;
            e = prepared != null ? prepared : manager.openStream(contact, allowOffline);
            encoder = e;
        }
        if (e == null) {
            Logger.logWarning("(MESSAGE) No encoder for a message to " + contact);
            fail();
            return;
        }
        // the ready-to-talk sound (the Alerts screen's CTS), played to its end before the connect
        session.getSettingsStore().canSend(null);
        if (e != prepared) e.setCodec(null);
        e.setCallback(this);
        packetMs = (e instanceof AudioRecorderBase) ? ((AudioRecorderBase) e).getBufferMs() : 0;
        codecName = e.getName();
        codecHeader = e.readBytes();
        long now = TimeUtils.getDeviceTimeBase();
        String eid = MessageHistory.generateId();
        record.setId(eid);
        record.bind(contact, eid, channelUser != null ? channelUser.getName() : null);
        record.init(codecName, codecHeader, packets, packetMs);
        record.setTimestamp(now);
        record.setPending(true);
        MessageHistory history = session.messageStore;
        if (history != null) {
            history.addItem(record);
            inHistory = history;
        }

        connect = new ConnectCommand(session, contact, messageId, codecName, codecHeader, packetMs,
                null, eid, subchannel, channelUser != null ? channelUser.getName() : null,
                false, allowOffline, now, null, false, emergencyId, new AuthorLabel(session.getUserDisplayName()));
        final ConnectCommand command = connect;
        if (command.hasNoLocations()) {
            fail();
            return;
        }
        command.start(null, new Runnable() {
            public void run() {
                onConnectDone(command);
            }
        });
        recordingSince = TimeUtils.getElapsedMillis();
        Logger.logInfo("(MESSAGE) Recording message [" + messageId + "] to " + contact + " (" + e + ")");
        // the Audio screen's noise suppression, asked of the recorder
        if (!e.setFlag(0, (Boolean) session.config.enableNoiseSuppression().getValue())) {
            fail();
        }
    }

    /** The connect command ended: on success the tunnel opens and the waiting packets go out. */
    private void onConnectDone(ConnectCommand command) {
        ItemList locations = command.getLocations();
        boolean ok = command.isConnectSent() && locations != null && locations.size() > 0;
        synchronized (this) {
            if (finished) return;
            if (!ok) {
                state = 4;
            } else {
                address = (ServerAddress) locations.get(0);
                tcp = SupernodeClient.getInstance().isTcpOnly();
                link = new UdpConnection();
                link.setMode(tcp ? 3 : 2);
                link.connect(address);
                link.prepare();
                tunnel = new OutgoingTunnel(contact);
                tunnel.setAddress(address, messageId, false);
                tunnel.markReady();
                session.tunnels.addActiveTunnel(tunnel);
                connected = true;
                if (state == 1) state = 2;
            }
        }
        if (!ok) {
            Logger.logWarning("(MESSAGE) Connect [" + messageId + "] to " + contact + " failed");
            fail();
            return;
        }
        updateMessageState();
        sendPending();
        if (disconnecting) sendEnd();
    }

    /** Sends the packets the tunnel has not carried yet. */
    private void sendPending() {
        while (true) {
            byte[] data;
            int page;
            UdpConnection l;
            synchronized (this) {
                l = link;
                if (!connected || l == null || sentCount >= packets.size()) return;
                page = sentCount++;
                data = (byte[]) packets.get(page);
            }
            l.send(buildPacket(messageId, page, data));
            OutgoingTunnel t = tunnel;
            if (t != null) t.touch();
        }
    }

    /** Binary voice packet: length (2), message id (4), page id (2), little-endian, then the payload. */
    static byte[] buildPacket(int messageId, int pageId, byte[] payload) {
        byte[] b = new byte[8 + payload.length];
        b[0] = (byte) payload.length;
        b[1] = (byte) (payload.length >> 8);
        b[2] = (byte) messageId;
        b[3] = (byte) (messageId >> 8);
        b[4] = (byte) (messageId >> 16);
        b[5] = (byte) (messageId >> 24);
        b[6] = (byte) pageId;
        b[7] = (byte) (pageId >> 8);
        System.arraycopy(payload, 0, b, 8, payload.length);
        return b;
    }

    /** Ends recording; the rest is sent and end_message follows once the server took the connect. */
    public void finish() {
        AudioStream e;
        synchronized (this) {
            if (disconnecting) return;
            disconnecting = true;
            if (state == 0) state = 3;
            e = encoder;
        }
        if (e != null) e.stop();
        boolean send;
        synchronized (this) {
            send = connected;
        }
        if (send) {
            sendPending();
            sendEnd();
        } else if (state == 4 || state == 3 || connect == null) {
            complete();
        }
        // else: onConnectDone sends the rest and the end.
    }

    private void sendEnd() {
        synchronized (this) {
            if (finished) return;
            finished = true;
            state = 3;
        }
        new DisconnectTask(session, contact, messageId, address, tcp, packets.size()).start(null, null);
        OutgoingTunnel t = tunnel;
        if (t != null) session.tunnels.removeActiveTunnel(contact);
        UdpConnection l = link;
        if (l != null) l.close();
        complete();
    }

    /** The message failed (no encoder, no connect): the transmission ends. */
    private void fail() {
        synchronized (this) {
            state = 4;
        }
        AudioStream e = encoder;
        if (e != null) e.stop();
        complete();
        session.post(new Runnable() {
            public void run() {
                if (manager.getSendingMessage() == OutgoingMessage.this) session.endMessage();
            }
        });
    }

    /** Releases the encoder and stores the final record in the history. */
    private void complete() {
        AudioStream e;
        synchronized (this) {
            finished = true;
            if (stored) return;
            stored = true;
            e = encoder;
            encoder = null;
        }
        // a VOX encoder keeps its recorder: the processor goes on listening with it
        if (e != null && e != prepared) e.reset();
        // the record's format counts the packets recorded (fields times packet length)
        if (inHistory != null) record.init(codecName, codecHeader, packets, packetMs);
        record.setPending(false);
        MessageHistory history = inHistory;
        if (history != null) history.updateItem(record);
        updateMessageState();
    }

    /** Tells the listeners of the message manager that this message changed state. */
    public void updateMessageState() {
        manager.onMessageStateChanged(this);
    }

    // ------------------------------------------------------------------ encoder events

    @Override
    public void onData(byte[] data, int offset, int count) {
        if (data == null || count <= 0) return;
        byte[] packet = new byte[count];
        System.arraycopy(data, offset, packet, 0, count);
        AudioStream e = encoder;
        if (e instanceof AudioRecorderBase) {
            peakLevel = Math.max(peakLevel, ((AudioRecorderBase) e).getRecorder().getPeakLevel());
        }
        synchronized (this) {
            packets.add(packet);
        }
        sendPending();
    }

    /** The recorder gave up (no audio in time): the message ends. */
    @Override
    public void onStop() {
        if (!disconnecting) {
            session.post(new Runnable() {
                public void run() {
                    if (manager.getSendingMessage() == OutgoingMessage.this) session.endMessage();
                }
            });
        }
    }

    @Override
    public void onError() {
        Logger.logWarning("(MESSAGE) Recorder failed for message [" + messageId + "] to " + contact);
        fail();
    }

    @Override public void onStart() { }
    @Override public void onPause() { }
    @Override public void onResume() { }
    @Override public void onClose() { }

    @Override
    public String toString() {
        return "outgoing message [" + messageId + "] to " + contact;
    }

    /** The author label ConnectCommand (and LocationCommand) writes as author_full_name. */
    public static final class AuthorLabel implements Labeled {
        private final String name;

        public AuthorLabel(String name) { this.name = name; }

        @Override public CharSequence getDisplayText() { return name; }
        @Override public String getLabel() { return name; }
    }
}
