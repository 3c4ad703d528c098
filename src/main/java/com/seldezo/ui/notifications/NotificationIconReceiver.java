/*
 * Handles broadcasts from the app's notification actions by choosing one action from boolean
 * extras on the intent: clearing an alert, reopening the app, toggling the session status,
 * starting or ending a message, or opening the talk screen. Each branch reads the shared session
 * from AppGlobals.getNetwork() and skips its work when that session is null. The message and
 * talk-screen branches first turn the intent's contact extras into a ContactSelection through
 * messageFromIntent.
 */
package com.seldezo.ui.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.contacts.ChannelUser;
import app.contacts.ContactItem;

import com.seldezo.client.core.ContactSelection;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.NotificationHandler;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.analytics.SignInEvent;
import com.seldezo.client.core.events.DeliveryTarget;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.ptt.ButtonSource;
import com.seldezo.ui.SeldezoBase;

public class NotificationIconReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        AppGlobals.getFileStore().logInfo("Received notification broadcast with intent: " + intent);

        // The log line above runs before this check, and concatenating a null intent only prints
        // "null", so logging first is harmless.
        if (intent == null) {
            return;
        }

        // The flags are tested in a fixed order, and only the first one that is true takes effect,
        // so an intent carrying several flags acts on just one of them.
        if (intent.getBooleanExtra("com.seldezo.fromNotification", false)) {
            if (intent.getBooleanExtra("com.seldezo.clear", false)) {
                String name = intent.getStringExtra("com.seldezo.name");
                boolean channel = intent.getBooleanExtra("com.seldezo.channel", false);
                String accountId = intent.getStringExtra("com.seldezo.accountId");

                NotificationHandler mm = AppGlobals.getMediaController();
                if (mm != null) {
                    // Null name and account extras become empty strings, so showAlert never
                    // receives null for them.
                    if (name == null) {
                        name = "";
                    }
                    if (accountId == null) {
                        accountId = "";
                    }
                    mm.showAlert(name, channel, accountId);
                }
            } else {
                Intent baseIntent = SeldezoBase.createLaunchIntent();
                // Removes the reorder-to-front bit and adds clear-top, keeping every other flag
                // the launch intent already carries.
                baseIntent.setFlags((baseIntent.getFlags() & ~Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Activate app
                SeldezoBase.tryStartActivity(context, baseIntent);

                // Start the activity again with the original extras
                SeldezoBase.getInstance().postRunnable(new Runnable() {
                    // Posted with a zero delay, so the second launch runs after this receiver
                    // returns and after the first start has been requested. putExtras copies all
                    // of the broadcast's extras, including the notification flags, into the new
                    // launch intent.
                    @Override
                    public void run() {
                        Intent secondIntent = SeldezoBase.createLaunchIntent();
                        secondIntent.putExtras(intent);
                        SeldezoBase.tryStartActivity(context, secondIntent);
                    }
                }, 0);
            }
        } else if (intent.getBooleanExtra("com.seldezo.toggleStatus", false)) {
            ClientSession m = AppGlobals.getNetwork();
            if (m != null) {
                // Pick the status to switch to
                int status = m.isLoggedInSoft() || !m.isActive() && !m.isSignedIn() ? 0 : m.getConnectionState();
                if (status == 0) {
                    if (!m.isSignedIn()) {
                        m.start();
                    }
                } else if (status == 2) {
                    boolean admin = m.isAdmin();
                    status = admin ? 3 : 2;
                    m.setStatusAsync(status, !admin);
                    ServiceLocator.getCallHandler().track(SignInEvent.FACTORY.create(status, !admin));
                    if (!m.isSignedIn()) {
                        m.start();
                    }
                } else {
                    status = 2;
                    m.setStatusAsync(status, false);
                    ServiceLocator.getCallHandler().track(SignInEvent.FACTORY.create(status, false));
                    if (!m.isSignedIn()) {
                        m.start();
                    }
                }
            }
        } else if (intent.getBooleanExtra("com.seldezo.toggleMessage", false)){
            ClientSession m = AppGlobals.getNetwork();
            if (m != null) {
                // A message being sent is ended. Otherwise a new message begins on the contact named
                // in the intent, but only if that name resolves.
                if (m.getAudioController().getSendingMessage() != null) {
                    AppGlobals.getFileStore().logInfo("Message end (notification, toggle)");
                    m.scheduleMessageEnd();
                }
                else {
                    AppGlobals.getFileStore().logInfo("Message begin (notification, toggle)");

                    ContactSelection channelState = messageFromIntent(intent);
                    if (channelState != null) {
                        m.connectTo(ButtonSource.Notification, null, null, null,
                                channelState.getActiveChannel(), channelState.getSubchannel(),
                                channelState.getSettings());
                    }
                }
            }
        } else if (intent.getBooleanExtra("com.seldezo.openTalkScreen", false)) {

            ClientSession m = AppGlobals.getNetwork();
            // The talk screen opens only when the user is signed in or the always-show-contacts
            // flag is set. When it opens, the launch and the dialog-closing broadcast happen even
            // if no contact resolved.
            if (m != null && (m.isSignedIn() || m.isAlwaysShowContactsFlag())) {
                ContactSelection channelState = messageFromIntent(intent);
                if (channelState != null) {
                    m.selectContact(channelState.getActiveChannel(), channelState.getSubchannel(),
                            channelState.getSettings(), DeliveryTarget.None);
                }

                // Launch activity
                SeldezoBase.launchWithOptions(true, true);

                // Close system dialogs
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        }
    }

    private static ContactSelection messageFromIntent(Intent intent){
        ClientSession m = AppGlobals.getNetwork();
        if (m == null) {
            return null;
        }
        String name = intent.getStringExtra("com.seldezo.name");
        ContactItem contact;
        // The channel extra chooses whether the name is looked up among channels or users, and it
        // defaults to a user lookup when the extra is absent.
        if (intent.getBooleanExtra("com.seldezo.channel", false)) {
            contact = m.getContactStore().findChannel(name);
        } else {
            contact = m.getContactStore().findUser(name);
        }

        if (contact == null) {
            return null;
        }

        String subchannelIntent = intent.getStringExtra("com.seldezo.subchannel");
        String channelUserIntent = intent.getStringExtra("com.seldezo.channelUser");
        // A missing roles extra gives 0, and a missing subchannel or channel user extra gives
        // null. These values are passed on unchanged.
        int channelUserRolesIntentValue = intent.getIntExtra("com.seldezo.channelUserRoles", 0);
        final ChannelUser channelUser = ChannelUser.create(channelUserIntent, null,
                channelUserRolesIntentValue);
        return new ContactSelection(contact, subchannelIntent, channelUser);
    }
}
