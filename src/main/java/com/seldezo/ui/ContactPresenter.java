/*
 * Holds one contact for a widget owner and loads its avatar. The owner is kept through a
 * WeakReference, so the presenter does not keep it alive. When the avatar builder calls back
 * through onContactSelected, the owner, if still present, updates its widget with this presenter.
 * The stored contact is looked up again in the contact store when read. release drops both the
 * builder and the contact.
 */
package com.seldezo.ui;

import com.seldezo.client.core.AppLog;
import app.contacts.ContactItem;
import app.picture.cache.RefCounted;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppGlobals;

import java.lang.ref.WeakReference;

public class ContactPresenter implements ContactSelectionCallback {

    private ContactItem contact;
    private WeakReference ownerRef;
    private AvatarBuilder popup;

    public boolean pending;
    public boolean visible;
    public int maxLines = 4;
    public int ownerId;

    public ContactPresenter(int ownerId, WidgetStateStore owner) {
        this.ownerId = ownerId;
        this.ownerRef = new WeakReference(owner);
    }

    public void setContact(ContactItem contact) {
        this.contact = contact;
    }

    public ContactItem getContact() {
        ClientSession session = AppGlobals.getNetwork();
        if (session != null) {
            // Returns the store's match for the stored item, which may be null. Only without a
            // network session is the stored item returned as it is.
            return session.getContactStore().find(contact);
        }
        return contact;
    }

    /**
     * Returns null when there is no network session or no contact can be resolved. One builder is
     * reused across calls. When the requested size differs from the builder's current size, the
     * builder is released first. It is then rebound to this callback with the new size.
     */
    public RefCounted loadAvatar(int sizeDp) {
        if (AppGlobals.getNetwork() == null) {
            return null;
        }
        AvatarBuilder builder = popup;
        if (builder == null) {
            builder = new AvatarBuilder();
            popup = builder;
        } else if (sizeDp != builder.getSize()) {
            builder.release();
        }
        builder.setCallback(this, sizeDp);
        AvatarBuilder pop = popup;
        if (pop == null) {
            return null;
        }
        ContactItem contactItem = resolveContact();
        if (contactItem == null) {
            return null;
        }
        return pop.getImage(contactItem, false, true, 0.0F, 0.0F);
    }

    public void release() {
        AvatarBuilder pop = popup;
        if (pop != null) {
            pop.release();
            popup = null;
        }
        contact = null;
    }

    public void refresh() {
        // Replaces the stored item with the current store's match, so a contact no longer in the
        // store leaves null behind.
        contact = AppLog.currentContactStore().find(contact);
        if (contact == null) {
            contact = null;
        }
    }

    public ContactItem resolveContact() {
        ContactItem contactItem = AppLog.currentContactStore().find(contact);
        if (contactItem != null) {
            return contactItem;
        }
        // Falls back to the status holder's selected contact when the stored one is not in the
        // store, including when none is stored.
        return SeldezoBase.getInstance().getClient().getStatusHolder().getSelectedContact();
    }

    @Override
    public void onContactSelected(RefCounted image, ContactItem contact) {
        WidgetStateStore mgr = (WidgetStateStore) ownerRef.get();
        if (mgr != null) {
            mgr.updateWidget(SeldezoBase.getInstance(), this);
        }
    }
}
