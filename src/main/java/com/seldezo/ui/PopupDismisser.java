/*
 * Action that dismisses the activity's toast popup, but only the popup that was showing when this
 * object was created. It captures the activity's weak reference at construction and later compares
 * the two referenced popups. A call from any other thread is reposted to the UI thread and runs
 * again there.
 */
package com.seldezo.ui;

import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

class PopupDismisser implements ActionCallback {
    final SeldezoActivityBase activity;
    private final WeakReference popupRef;

    PopupDismisser(SeldezoActivityBase activity) {
        this.activity = activity;
        this.popupRef = activity.toastWindowRef;
    }

    @Override
    public void run() {
        if (activity.toastWindowRef != null && popupRef != null) {
            if (activity.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                PopupWindow popup = (PopupWindow)activity.toastWindowRef.get();
                if (popup == popupRef.get()) {
                    activity.showToastInternal(null, null, 4000, activity.toastCallback);
                }
            } else {
                SeldezoBase.getInstance().postToUiThread(() -> {
                    run();
                });
            }
        }
    }
}
