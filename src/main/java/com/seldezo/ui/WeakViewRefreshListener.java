/*
 * An event listener tied to one view. On each event it checks that the owner's activity is alive
 * and reads the view through a weak reference. It shows a toast in the owner's error colour when
 * the view's tag is a WeakReference to a StatusItem that matches the event.
 */
package com.seldezo.ui;

import android.view.View;

import com.seldezo.client.core.events.Event;

import java.lang.ref.WeakReference;

class WeakViewRefreshListener implements UiEventListener {
    WeakViewRefreshListener(ViewAttachListener owner, View view) {
        this.owner = owner;
        this.view = view;
        this.viewRef = new WeakReference<>(view);
    }

    final ViewAttachListener owner;

    final View view;

    private final WeakReference<View> viewRef;

    @Override
    public void onEvent(Event e) {
        if (!owner.activity.isAlive()) {
            return;
        }
        // The view may already have been collected; the event is then ignored.
        View v = viewRef.get();
        if (v != null) {
            Object tag = v.getTag();
            // Any other tag, or a cleared reference, also ends the handling.
            if (tag instanceof WeakReference<?>) {
                Object item = ((WeakReference<?>) tag).get();
                if ((item instanceof StatusItem) && ((StatusItem) item).matches(e)) {
                    owner.activity.showToastInternal(null, null, 0, owner.errorColor);
                }
            }
        }
    }
}
