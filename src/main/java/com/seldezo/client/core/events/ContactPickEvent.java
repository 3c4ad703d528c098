package com.seldezo.client.core.events;

/**
 * A contact was picked for a pending question (type 123); the result is the pick.
 */
public class ContactPickEvent extends PromptEvent {
    private final Object result;

    public ContactPickEvent(Object result) {
        super(result);
        this.result = result;
    }

    /** The picked contact (getResult is AppEvent's result code). */
    public Object getPick() {
        return result;
    }
}
