package lib.core.events;

/**
 * An event passed from the client to the app's listeners: a type code, an optional sub code
 * (the result of a request) and an optional payload. The client's events
 * (com.seldezo.client.core.events.Event and its subclasses) are AppEvents.
 */
public class AppEvent {
    protected int type;
    protected int subType;
    protected Object payload;

    protected AppEvent() {
    }

    public AppEvent(int type) {
        this.type = type;
    }

    public AppEvent(int type, int subType) {
        this.type = type;
        this.subType = subType;
    }

    public AppEvent(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public Object getPayload() {
        return payload;
    }

    /** Same as getType. */
    public int getCode() {
        return getType();
    }

    /** Same as getType. */
    public int getId() {
        return getType();
    }

    /** The sub code: the result of the request the event reports. */
    public int getResult() {
        return getSubType();
    }

    /** Same as getPayload. */
    public Object getData() {
        return getPayload();
    }
}
