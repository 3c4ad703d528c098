package com.seldezo.ui;

import app.invite.LinkCallback;
import app.picture.cache.Contact;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.analytics.ChannelSource;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.Strings;

/**
 * The invitation link of the name the add-user lookup found (RemoteLookup): on the UI thread the
 * progress is hidden and the screen closes, then, as AddUserSearch does with its link, the name is
 * saved as invited (counting the user and channel profiles the lookup found) and the link is sent
 * to it by e-mail.
 */
final class AddUserResultCallback implements LinkCallback {
    private final AddUserCallbacks owner;
    private final String username;
    private final Contact user;
    private final Contact channel;

    AddUserResultCallback(AddUserCallbacks owner, String username, Contact user, Contact channel) {
        this.owner = owner;
        this.username = username;
        this.user = user;
        this.channel = channel;
    }

    @Override
    public void onLink(final String link) {
        final AddUserActivity activity = owner.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideProgress();
                activity.finish();
                if (!Strings.isEmpty(username)) {
                    final int count = ((user != null) ? 1 : 0) + ((channel != null) ? 1 : 0);
                    final ClientSession session = SeldezoBase.getInstance().getSession();
                    session.runOnSession(new Runnable() {
                        @Override
                        public void run() {
                            session.saveInvitation(username, count);
                        }
                    });
                }
                ContactViews.sendInvitation(activity, link, null, new ObjectList(username), ChannelSource.SEARCH_USER);
            }
        });
    }
}
