package com.seldezo.client.core;

import app.codec.Verifier;
import app.transport.ServerAddress;

/**
 * The supernode the session is subscribed to and its key, as the profile and info requests
 * address it.
 */
public class SupernodeList {
    private final ServerAddress current;
    private final Verifier key;
    private final boolean tls;
    private final ServerAddress keyServer;

    public SupernodeList(ServerAddress current, Verifier key) {
        this(current, key, false);
    }

    public SupernodeList(ServerAddress current, Verifier key, boolean tls) {
        this(current, key, tls, current);
    }

    public SupernodeList(ServerAddress current, Verifier key, boolean tls, ServerAddress keyServer) {
        this.current = current;
        this.key = key;
        this.tls = tls;
        this.keyServer = keyServer;
    }

    /** The connection to the supernode runs over TLS (packets are then signed, not encrypted). */
    public boolean isTls() {
        return tls;
    }

    /** The session's key with the supernode (null before the subscribe); packets are encrypted with it. */
    public Verifier getSessionInfo() {
        return key;
    }

    public ServerAddress getCurrent() {
        return current;
    }

    public ServerAddress getServer() {
        return current;
    }

    /** The server that GetPublicKeyRequest asks for the supernode's key while subscribing (a login server). */
    public ServerAddress getKeyServer() {
        return keyServer;
    }

    /** The supernode's public key. */
    public Verifier getKey() {
        return key;
    }
}
