/*
 * Pooled runnable that delivers one loaded result to an ItemActionListener for a view, holding
 * both only through weak references. One of the three init overloads fills it. run then picks the
 * callback from which fields are set: onGroupAction when a Contact is cached, onContactAction when
 * no ContactGroup is set, and onItemAction otherwise. Afterwards it clears its fields, drops its
 * RefCounted hold and returns itself to ItemPool.pool, so a task must not be touched after run.
 */
package com.seldezo.ui;

import android.view.View;

import app.picture.cache.Contact;
import app.picture.cache.RefCounted;
import app.roster.sort.ContactGroup;

import com.seldezo.platform.pool.Poolable;

import java.lang.ref.WeakReference;

public class ImageLoadTask implements Runnable, Poolable {
    ImageLoadTask() {
    }

    private int index;
    private String key;
    private Contact cachedImage;
    private ContactGroup imageRequest;
    private RefCounted imageRef;
    private WeakReference holderRef;
    private WeakReference viewRef;
    /**
     * Link that the pool uses to chain free tasks; run does not clear it.
     */
    private ImageLoadTask next;

    @Override
    public void setNext(Object item) {
        next = (ImageLoadTask)item;
    }

    @Override
    public void run() {
        // If the key, the listener or the view is missing, or the view has been collected, nothing
        // is delivered, but the cleanup below still runs.
        if ((key != null) && (holderRef != null) && (viewRef != null)) {
            ItemActionListener listener = (ItemActionListener)holderRef.get();
            if (listener != null) {
                Object view = viewRef.get();
                if (view instanceof View) {
                    if (cachedImage != null)
                        listener.onGroupAction(index, key, (View)view, cachedImage);
                    else if (imageRequest == null)
                        listener.onContactAction(index, key, (View)view, imageRef);
                    else
                        listener.onItemAction(imageRequest, (View)view, imageRef);
                }
            }
        }

        index = -1;
        key = null;
        cachedImage = null;
        imageRequest = null;
        holderRef = null;
        viewRef = null;

        // Balances the acquire taken in the init overloads that accept a RefCounted.
        if (imageRef != null) {
            imageRef.release();
            imageRef = null;
        }
        // The pool is shared between tasks, so the release happens under its lock.
        synchronized (ItemPool.pool) {
            ItemPool.pool.release(this);
        }
    }

    /**
     * This overload sets neither imageRef nor imageRequest. It relies on run having cleared them,
     * so a reused task always takes the onGroupAction path when cachedImage is non-null.
     */
    public void init(int index, String key, ItemActionListener listener, Object view, Contact cachedImage) {
        this.index = index;
        this.key = key;
        holderRef = new WeakReference(listener);
        viewRef = new WeakReference(view);
        this.cachedImage = cachedImage;
    }

    public void init(int index, String key, ItemActionListener listener, Object view, RefCounted imageRef) {
        this.index = index;
        this.key = key;
        holderRef = new WeakReference(listener);
        viewRef = new WeakReference(view);
        if (imageRef != null) {
            this.imageRef = imageRef;
            imageRef.acquire();
        }
    }

    public void init(ContactGroup imageRequest, ItemActionListener listener, Object view, RefCounted imageRef) {
        this.imageRequest = imageRequest;
        // The group's display name serves as the key, so run's key check needs a non-null name.
        this.key = imageRequest.getDisplayName();
        holderRef = new WeakReference(listener);
        viewRef = new WeakReference(view);
        if (imageRef != null) {
            this.imageRef = imageRef;
            imageRef.acquire();
        }
    }

    @Override
    public Object getNext() {
        return next;
    }
}
