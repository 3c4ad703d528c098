package com.seldezo.client.core.analytics;

/**
 * A contact analytics event (invitation accepted, ad-hoc group created ...), optionally naming the
 * contact it is about.
 */
public class ContactEvent extends WrappedEvent {
    private final Object contact;

    public ContactEvent(AnalyticsEvent event) {
        this(event, null);
    }

    public ContactEvent(AnalyticsEvent event, Object contact) {
        super(event);
        this.contact = contact;
    }

    public Object getContact() {
        return contact;
    }
}
