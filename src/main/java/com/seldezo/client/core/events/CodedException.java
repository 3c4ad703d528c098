/*
 * Checked exception with an integer code; its constructor is package-private, so only this package
 * creates one directly.
 */
package com.seldezo.client.core.events;

public class CodedException extends Exception {
    private int code;

    CodedException(int errorCode, String message) {
        super(message);
        this.code = errorCode;
    }

    public int getCode() {
        return code;
    }
}
