/*
 * Turns the results of sending an alert to a contact into toasts. Both callbacks post a Runnable
 * through SeldezoBase with zero delay, and that Runnable does nothing if the App is no longer
 * alive by the time it runs. A level change clears the session's acknowledgements and shows the
 * alert-sent toast. A state change shows the call-alert-failed text with the contact's display
 * name highlighted in place of %user%.
 */
package com.seldezo.ui;

import com.seldezo.client.core.AppLog;
import app.contacts.ContactItem;

import com.seldezo.client.core.AlertSentListener;
import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppGlobals;

import net.beltator.R;

class CallAlertListener implements AlertSentListener {
    final App app;
    final ClientSession session;
    final ContactItem contact;

    CallAlertListener(App app, ClientSession session, ContactItem contact) {
        this.app = app;
        this.session = session;
        this.contact = contact;
    }

    @Override
    public void onLevelChanged(int level) {
        SeldezoBase instance = SeldezoBase.getInstance();
        final App app = this.app;
        final ClientSession session = this.session;
        instance.postRunnable(new Runnable() {
            @Override
            public final void run() {
                // Checked inside the Runnable, not before posting, because the App may close
                // between the callback and the posted run.
                if (app.isAlive()) {
                    session.clearAcks();
                    AppLog.showToast("toast_alert_sent", app);
                }
            }
        }, 0);
    }

    @Override
    public void onStateChanged(boolean value) {
        SeldezoBase instance = SeldezoBase.getInstance();
        final App app = this.app;
        final ContactItem contact = this.contact;
        instance.postRunnable(new Runnable() {
            @Override
            public final void run() {
                if (app.isAlive()) {
                    String name = AppGlobals.getDeviceInfo().formatName("toast_call_alert_failed");
                    String displayName = ContactDisplay.getDisplayName(contact);
                    // The link style follows isLightTheme: the white style on a light theme, the
                    // black one otherwise.
                    app.showToast(ListUtils.formatHighlightedText(name, "%user%", displayName, app.isLightTheme() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link));
                }
            }
        }, 0);
    }
}
