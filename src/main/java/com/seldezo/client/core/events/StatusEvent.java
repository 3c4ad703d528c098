/*
 * Event of type 85 carrying a status number and three strings, all set at construction.
 */
package com.seldezo.client.core.events;

public class StatusEvent extends Event {
    private int status;
    private String first;
    private String second;
    private String third;

    /**
     * None of the strings is checked, so any of them may be null.
     */
    public StatusEvent(int status, String first, String second, String third) {
        super(85);
        this.status = status;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getStatus() {
        return status;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
