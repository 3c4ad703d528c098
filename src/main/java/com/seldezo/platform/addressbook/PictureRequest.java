/*
 * A pending picture request, linked through next to later requests for the same contact, so that
 * one load serves all of them.
 */
package com.seldezo.platform.addressbook;

import app.collections.FlagHolder;
import app.picture.cache.RefCounted;
import app.roster.sort.ContactGroup;

class PictureRequest {
    ContactGroup item;
    private PictureCallback callback;
    private Object token;
    private FlagHolder cancel;
    private PictureRequest next;

    PictureRequest(ContactGroup item, PictureCallback callback, Object token, FlagHolder cancel) {
        this.item = item;
        this.callback = callback;
        this.token = token;
        this.cancel = cancel;
    }

    boolean isCancelled() {
        if ((cancel != null) && cancel.getValue()) {
            return true;
        }
        // Example: for A followed by B with only B cancelled, A.isCancelled is true, so the loader
        // skips the whole chain.
        if ((next != null) && next.isCancelled()) {
            return true;
        }
        return false;
    }

    /**
     * Walks recursively to the tail, keeping requests in arrival order.
     */
    void append(PictureRequest next) {
        if (this.next == null) {
            this.next = next;
        } else {
            this.next.append(next);
        }
    }

    void complete(RefCounted picture) {
        // A cancelled request gets no callback but still passes the result on to the rest of the
        // chain.
        if ((cancel == null) || !cancel.getValue()) {
            if (picture != null) {
                if (callback != null) {
                    callback.onPictureLoaded(token, item, picture);
                }
            } else {
                if (callback != null) {
                    callback.onPictureMissing(token, item);
                }
            }
        }
        if (next != null) {
            next.complete(picture);
        }
    }

    boolean matches(ContactGroup item) {
        return (this.item != null) && (this.item.isSameContact(item));
    }
}
