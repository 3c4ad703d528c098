/*
 * Event of type 45 for a toast about a contact, with a recipient text, a message text, a kind and
 * a time. The contact goes in target, the recipient in the inherited payload and the message in
 * secondary, all held as Object. Each getter checks the stored type: getContact and the two
 * nullable text getters return null on a mismatch, while getTargetText returns an empty string
 * unless target holds a String.
 */
package com.seldezo.client.core.events;

import app.contacts.ContactItem;

public class ToastEvent extends Event {
    private int kind;
    private Object target;
    private Object secondary;
    private long time;

    public ToastEvent(int kind, ContactItem contact, String recipient, String message, long time) {
        super(45);
        this.kind = kind;
        this.target = contact;
        this.payload = recipient;
        this.secondary = message;
        this.time = time;
    }

    public ContactItem getContact() {
        Object target = this.target;
        ContactItem contact = null;
        if (target instanceof ContactItem)
            contact = (ContactItem) target;
        return contact;
    }

    public String getTargetText() {
        Object target = this.target;
        String str = "";
        if (target instanceof String)
            str = (String)target;
        return str;
    }

    public String getPayloadText() {
        Object payload = this.payload;
        if (payload instanceof String)
            return (String)payload;
        return null;
    }

    public String getSecondaryText() {
        Object secondary = this.secondary;
        if (secondary instanceof String)
            return (String)secondary;
        return null;
    }

    public long getTime() {
        return time;
    }

    public int getKind() {
        return kind;
    }
}
