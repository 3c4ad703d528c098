/*
 * On the first attach while no listener is tracked, registers a WeakViewRefreshListener with
 * SeldezoBase for the view and, unless already scheduled, posts a dismissal of the activity's
 * toast with the given color. Detaching unregisters and forgets that listener, so a later attach
 * registers a new one. The scheduled flag is never reset, so each instance posts the dismissal at
 * most once.
 */
package com.seldezo.ui;

import android.view.View;

import java.lang.ref.WeakReference;

class ViewAttachListener implements com.seldezo.ui.viewevents.ViewAttachListener {

    private UiEventListener attachedView;
    final SeldezoActivityBase activity;
    final WeakReference activityRef;
    final StatusItem color;
    final StatusItem errorColor;
    private boolean scheduled;

    ViewAttachListener(SeldezoActivityBase activity, WeakReference activityRef, StatusItem color, StatusItem errorColor) {
        this.activity = activity;
        this.activityRef = activityRef;
        this.color = color;
        this.errorColor = errorColor;
    }

    @Override
    public void onViewAttached(View view) {
        if (this.attachedView == null) {
            if (!this.scheduled) {
                this.scheduled = true;
                SeldezoBase.getInstance().postRunnable(() -> {
                    this.scheduled = true;
                    SeldezoActivityBase.dismissToastRef(this.activityRef, this.color);
                }, 100);
            }

            this.attachedView = new WeakViewRefreshListener(this, view);
            SeldezoBase.addListener(this.attachedView);
        }

    }

    @Override
    public void onViewDetached(View view) {
        SeldezoBase.removeListener(this.attachedView);
        this.attachedView = null;
    }
}
