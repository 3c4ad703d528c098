/*
 * Holds one queued operation: a type code plus an optional payload string, and either an extra
 * string or an integer value. No constructor sets both, and there are no setters.
 */
package com.rennotia.blueparrottsdk;

public class QueuedOperation {

    private String payload;
    private int type;
    private String extra;
    private Integer value;

    public String getPayload() {
        return payload;
    }

    /**
     * Only valid for operations built with enqueueWithValue and a non-null value; unboxing a null
     * value throws NullPointerException.
     */
    public int getValue()
    {
        return value;
    }

    public int getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }

    QueuedOperation(OperationQueue oq, int type) {
        this.type = type;
        this.payload = null;
        this.extra = null;
        this.value = null;
    }
    QueuedOperation(OperationQueue oq, int type, String payload) {
        this.type = type;
        this.payload = payload;
        this.extra = null;
        this.value = null;
    }

    QueuedOperation(OperationQueue oq, int type, String payload, String extra) {
        this.type = type;
        this.payload = payload;
        this.extra = extra;
        this.value = null;
    }
    QueuedOperation(OperationQueue oq, int type, String payload, Integer value) {
        this.type = type;
        this.payload = payload;
        this.extra = null;
        this.value = value;
    }

}
