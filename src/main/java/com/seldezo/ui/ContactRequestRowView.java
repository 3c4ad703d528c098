package com.seldezo.ui;

import android.view.View;

import app.contacts.Channel;
import app.contacts.ChannelInviteEvent;
import app.contacts.ContactItem;
import app.contacts.User;

import com.seldezo.client.core.events.ContactRequest;
import com.seldezo.client.core.events.TimedEvent;
import com.seldezo.ui.viewevents.ViewVisibilityListener;

import java.lang.ref.WeakReference;

/**
 * A contacts-list row for a pending contact or channel request. It carries the request event
 * when one is known: tapping the row shows that request, and without one the notifications
 * screen opens (ContactsPanel). Request rows sort apart from the other rows
 * (ContactListComparator) and are named by the raw name. Rows made for an event
 * (ContactListItemView.createEventItem) tell their listener, once shown, which kind of request
 * was seen (the event's type2: 1 user requests, 4 channel invitations), as the list's other rows
 * do through onEvent.
 */
class ContactRequestRowView extends ContactListItemView implements ViewVisibilityListener {
    private TimedEvent event;
    private WeakReference<ContactEventListener> callbackRef;

    ContactRequestRowView(ContactItem contact, TimedEvent event) {
        this.contact = contact;
        this.event = event;
    }

    ContactRequestRowView() {
    }

    TimedEvent getEvent() {
        return event;
    }

    /** Held weakly, as the other rows hold their listener; null clears it. */
    void setCallback(ContactEventListener callback) {
        callbackRef = (callback == null) ? null : new WeakReference<>(callback);
    }

    /**
     * The row shows the requesting user (a contact request) or the inviting channel (a channel
     * invitation); checked marks the row selected, enabled whether it can be tapped.
     */
    void bindEvent(TimedEvent event, boolean checked, boolean enabled) {
        this.event = event;
        ContactItem requester = null;
        if (event instanceof ContactRequest) {
            requester = new User(((ContactRequest)event).getName());
        } else if (event instanceof ChannelInviteEvent) {
            requester = new Channel(((ChannelInviteEvent)event).getName());
        }
        bindContact(requester, ScreenKind.CONTACT_LIST, true, false);
        this.selected = checked;
        this.enabled = enabled;
    }

    @Override
    protected void bindVisibilityEvents(View view) {
        if (view instanceof LinearLayoutEx) {
            ((LinearLayoutEx)view).setVisibilityEvents(((event == null) || (callbackRef == null)) ? null : this);
        }
    }

    @Override
    public void onVisibilityChanged(View view) {
        ContactEventListener callback = (callbackRef == null) ? null : callbackRef.get();
        if ((callback != null) && (event != null)) {
            callback.onItemEvent(event, event.getKind());
        }
    }
}
