/*
 * Event carrying an error code in the subtype, a message and a detail text; the short constructor
 * uses event type 4. toString shows the code and message, for example "ErrorEvent (5): timeout".
 */
package com.seldezo.client.core.events;

import com.seldezo.client.core.AppLog;

public class ErrorEvent extends Event {
    private String message;
    private String detail;

    /**
     * type becomes the event type and code becomes the subtype.
     */
    public ErrorEvent(int type, int code, String detail, String message) {
        super(type);
        subType = code;
        this.detail = detail;
        this.message = message;
    }

    public ErrorEvent(int code, String detail, String message) {
        this(4, code, detail, message);
    }

    public int getCode() {
        return subType;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        return AppLog.newBuilder("ErrorEvent (").append(subType).append("): ").append(message).toString();
    }
}
