/*
 * Chooser entry for one contact that shows the contact's display name and a profile image fetched
 * through the client's location store, falling back to the bundled ic_crosslink drawable when the
 * store returns nothing. It holds at most one RefCounted image at a time and releases the previous
 * one when a new one arrives or when refresh is called.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;

import app.contacts.ContactInfo;
import app.picture.cache.RefCounted;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.events.Event;

final class CrosslinkChooserItem implements StatusItem
{
    CrosslinkChooserItem(ContactInfo source, ClientSession client) {
        this.source = source;
        this.client = client;
    }

    final ContactInfo source;
    ActionCallback callback;
    final ClientSession client;
    private RefCounted image;

    @Override
    public Drawable getIcon() {
        // The store is asked again on every getIcon call, with the contact's id, hash and company
        // logo and a ResultHandler wrapping this item.
        RefCounted i = client.getLocationStore().requestProfileAt(source.getId(), client.getAccount().getUsername(), 1, source.getHash(), source.getCompanyLogo(), new ResultHandler(this), null, null);
        if (i != null) {
            // The old reference is released before it is replaced, so each image this item has
            // held is released once.
            if (image != null)
                image.release();
            image = i;
            return i.getDisposer().getDrawable();
        }
        else
            return ImageLoader.loadDrawable("ic_crosslink");
    }

    @Override
    public void refresh() {
        if (image != null) {
            image.release();
            image = null;
        }
    }

    @Override
    public CharSequence getStatusText() {
        return source.getDisplayName();
    }

    @Override
    public void setObserver(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean matches(Event e) {
        return false;
    }

    @Override
    public int getPosition() {
        return 0;
    }
}
