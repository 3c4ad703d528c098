/*
 * Receives the outcome of a server configuration download and hands it to ServerConfig, reporting
 * a network error when ServerConfig does not handle it.
 */
package com.seldezo.platform;

import app.collections.ErrorListener;
import app.collections.ErrorType;
import app.transport.MessageStore;
import app.transport.MessageStoreListener;

final class ServerConfigCallback implements MessageStoreListener {
    ServerConfigCallback(String url, ErrorListener l, ServerConfig c, boolean forceRefresh, boolean name) {
        this.url = url;
        this.listener = l;
        this.config = c;
        this.forceRefresh = forceRefresh;
        this.fromUser = name;
    }

    final String url;
    final ErrorListener listener;
    final ServerConfig config;
    final boolean forceRefresh;
    final boolean fromUser;

    @Override
    public void onChunks(MessageStore sender, byte[][] data) {
        // Chunks that ServerConfig does not accept are treated as a failed download with code -1
        // and message "invalid data". ERROR_NETWORK is reported only when that failure handler
        // also returns false.
        if (ServerConfig.onConfigDownloaded(url, listener, data, config)) {
            return;
        }
        if (ServerConfig.onConfigDownloadFailed(url, listener, -1, "invalid data", forceRefresh, fromUser, config)) {
            return;
        }
        ServerEndpoints.reportError(listener, ErrorType.ERROR_NETWORK);
    }

    @Override
    public void onStatus(MessageStore sender, int code, String s) {
        // The status code and message go to the failure handler unchanged, with ERROR_NETWORK as
        // the fallback when it returns false.
        if (ServerConfig.onConfigDownloadFailed(url, listener, code, s, forceRefresh, fromUser, config)) {
            return;
        }
        ServerEndpoints.reportError(listener, ErrorType.ERROR_NETWORK);
    }
}
