/*
 * Public way to create a coded exception for protocol errors.
 */
package com.seldezo.client.core.events;

public class ProtocolException extends CodedException {
    public ProtocolException(int errorCode, String message) {
        super(errorCode, message);
    }
}
