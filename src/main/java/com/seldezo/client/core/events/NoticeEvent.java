/*
 * Event of type 134 carrying a notice text and whether it is urgent, both fixed at construction.
 */
package com.seldezo.client.core.events;

public class NoticeEvent extends Event {
    private final String notice;
    private final boolean urgent;

    public NoticeEvent(String notice, boolean urgent) {
        super(134);
        this.notice = notice;
        this.urgent = urgent;
    }

    public String getNotice() {
        return notice;
    }

    public boolean isUrgent() {
        return urgent;
    }
}
