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

    public SupernodeList(ServerAddress current, Verifier key) {
        this.current = current;
        this.key = key;
    }

    public ServerAddress getCurrent() {
        return current;
    }

    public ServerAddress getServer() {
        return current;
    }

    /** The supernode that GetPublicKeyRequest asks for keys. */
    public ServerAddress getKeyCache() {
        return current;
    }

    /** The supernode's public key. */
    public Verifier getKey() {
        return key;
    }
}
