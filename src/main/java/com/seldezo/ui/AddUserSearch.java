/*
 * Handles the no-invitations case of an invitation send by first building an invite link for the
 * search query. On the UI thread it then closes the activity, records the query and result count
 * on the session thread, and sends the link to the given contacts and groups. The before-send and
 * error callbacks show and hide the activity's progress indicator, and the error callback also
 * shows a localized error toast.
 */
package com.seldezo.ui;

import android.content.res.Resources;

import app.collections.ItemList;
import app.invite.InviteLinkBuilder;
import app.invite.LinkCallback;
import app.invite.InviteType;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.InvitationSender;
import com.seldezo.client.core.analytics.ChannelSource;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.services.PlatformFactory;

/** Builds an invitation link before sending the invitation. */
class AddUserSearch extends InvitationSender {
    final AddUserActivity activity;

    AddUserSearch(AddUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoInvitations(final String query, final ItemList contacts, final ItemList groups) {
        // The key is looked up at runtime by resource name through getIdentifier rather than
        // through a generated R constant.
        Resources resources = activity.getResources();

        // Get Google API key.
        String apiKey = activity.getString(resources.getIdentifier("google_api_key", "string", activity.getPackageName()));

        // Create invite link.
        final InviteLinkBuilder builder = new InviteLinkBuilder(new PlatformFactory(activity.getPackageName()), apiKey);
        // The link arrives through a callback, so everything that touches views is posted with
        // runOnUiThread; the active account's credentials go along with the request.
        builder.createInviteLink(query, InviteType.USER, new LinkCallback()
        {
            @Override
            public void onLink(final String inviteLink)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideProgress(); // Hide progress.
                        activity.finish();
                        if (!Strings.isEmpty(query)) {
                            // Null lists count as zero, so three contacts with null groups give a
                            // count of 3.
                            final int count = ((contacts == null) ? 0 : contacts.size()) + ((groups != null) ? groups.size() : 0);
                            final ClientSession session = SeldezoBase.getInstance().getSession();
                            // The save goes through runOnSession instead of running directly on
                            // the UI thread.
                            session.runOnSession(new Runnable() {
                                @Override
                                public void run() {
                                    session.saveInvitation(query, count);
                                }
                            });
                        }
                        ContactViews.sendInvitation(activity, inviteLink, contacts, groups, ChannelSource.SEARCH_USER);
                    }
                });
            }
        }, SeldezoBase.getInstance().getSession().getAccounts().getActiveAccount().getCredentials());
    }

    @Override
    public void onBeforeSend() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AddUserActivity.showInvitingProgress(activity); // Show progress;
            }
        });
    }

    @Override
    public void onInvitationError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideProgress(); // Hide progress.
                activity.showToast(ServiceLocator.getDeviceInfo().formatName("invite_friends_invitation_service_error"));
            }
        });
    }
}
