/*
 * Captures every argument of ClientSession.onImageUploaded so the call can be made later. The
 * constructor only stores the values, and run forwards them unchanged to the session on whatever
 * thread executes the Runnable. The byte array reference is stored, not copied, so changes made to
 * it before run are seen by the session.
 */
package com.seldezo.client.core;

import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.history.ChatMessage;

public final class DeferredConnectCall implements Runnable {

    private final ClientSession session;
    private final ContactItem request;
    private final String host;
    private final ImageUploadRequest params;
    private final ChatMessage location;
    private final String token;
    private final String user;
    private final String channel;
    private final long start;
    private final long stop;
    private final String mediaKey;
    private final ChannelUser callback;
    private final byte[] data;

    public DeferredConnectCall(ClientSession session, ContactItem request, String host, ImageUploadRequest params, ChatMessage location, String token, String user, String channel, long start, long stop, String mediaKey, ChannelUser callback, byte[] data) {
        this.session = session;
        this.request = request;
        this.host = host;
        this.params = params;
        this.location = location;
        this.token = token;
        this.user = user;
        this.channel = channel;
        this.start = start;
        this.stop = stop;
        this.mediaKey = mediaKey;
        this.callback = callback;
        this.data = data;
    }

    @Override
    public final void run() {
        session.onImageUploaded(request, host, params, location, token, user, channel, start, stop, mediaKey, callback, data);
    }
}
