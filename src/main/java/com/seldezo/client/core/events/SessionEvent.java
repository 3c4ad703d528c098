/*
 * Event of type 133 carrying a session token, a port number and whether the connection is secure,
 * all fixed at construction.
 */
package com.seldezo.client.core.events;

public class SessionEvent extends Event {
    private final String token;
    private final int port;
    private final boolean secure;

    public SessionEvent(String token, int port, boolean secure) {
        super(133);
        this.token = token;
        this.port = port;
        this.secure = secure;
    }

    public String getToken() {
        return token;
    }

    public int getPort() {
        return port;
    }

    public boolean isSecure() {
        return secure;
    }
}
