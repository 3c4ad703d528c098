/*
 * TCP transport that sets the owning subscribe request's error code to 35 when a connect returns a
 * nonzero error for a non-null address after reading is done.
 */
package com.seldezo.client.core;

import app.transport.Connection;
import app.transport.ServerAddress;
import app.transport.TcpTransport;

class ErrorCodeRequest extends TcpTransport {
    final SnSubscribeRequest owner;

    ErrorCodeRequest(SnSubscribeRequest owner, Connection parser) {
        super(parser);
        this.owner = owner;
    }

    @Override
    public int connect(ServerAddress addr) {
        int error = super.connect(addr);
        if ((error != 0) && (addr != null) && (this.isReadDone())) {
            this.owner.errorCode = 35;
        }
        return error;
    }
}
