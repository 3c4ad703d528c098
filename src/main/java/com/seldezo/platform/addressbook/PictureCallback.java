/*
 * Receives the outcome of a queued picture load along with the token the caller passed in.
 */
package com.seldezo.platform.addressbook;

import app.picture.cache.RefCounted;
import app.roster.sort.ContactGroup;

public interface PictureCallback {
    void onPictureLoaded(Object token, ContactGroup contact, RefCounted picture);

    void onPictureMissing(Object token, ContactGroup contact);
}
