package com.seldezo.ui;

import android.view.View;
import android.widget.ImageButton;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.TalkContext;
import com.seldezo.platform.TextUtils;

import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.Contact;
import app.contacts.ContactItem;
import app.history.CacheEntry;
import lib.core.events.AppEvent;

/**
 * The talk screen's two collapsible menus, actions and options, bound together to the talk
 * context: the contact, its channel user and subchannel, the channel's last sender and speaker, and the signed-in
 * user as a channel user (selfUser), whose own volume is never offered.
 */
class TalkScreen {
    final ChatScreen page;
    final SeldezoActivity activity;
    final ActionsMenu actionsMenu;
    final OptionsMenu optionsMenu;
    ChannelUser selfUser;

    TalkScreen(ChatScreen page, SeldezoActivity activity, View rootView, View actionsView, ImageButton actionsToggle,
               View optionsView, ImageButton optionsToggle) {
        this.page = page;
        this.activity = activity;
        actionsMenu = (actionsView != null) ? new ActionsMenu(this, rootView, actionsView, actionsToggle) : null;
        optionsMenu = (optionsView != null) ? new OptionsMenu(this, rootView, optionsView, optionsToggle) : null;
    }

    /**
     * Binds both menus to the session's talk context.
     */
    void bind(ClientSession client, TalkContext context) {
        Contact contact = (context != null) ? context.getContact() : null;
        ChannelUser user = (context != null) ? context.getChannelUser() : null;
        ChannelUser sender = null;
        ChannelUser target = null;
        String senderName = null;
        selfUser = null;
        if (contact instanceof Channel) {
            Channel channel = (Channel) contact;
            // The active session is the one talking now, the pending one the last speaker; the
            // menus' flag is the subchannel the talk screen is set to (none for the whole channel).
            sender = channel.getActiveSession();
            target = channel.getPendingSession();
            senderName = TextUtils.trimOrNull(context.getSubchannel());
            String self = client.getAccount().getUsername();
            if (self != null) {
                selfUser = ChannelUser.fromName(self);
            }
        }
        if (actionsMenu != null) {
            actionsMenu.bind(contact, user, sender, senderName, target, null);
        }
        if (optionsMenu != null) {
            optionsMenu.bind(contact, user, sender, senderName, target, null);
        }
    }

    void onEvent(AppEvent event) {
        if (actionsMenu != null) {
            actionsMenu.onEvent(event);
        }
        if (optionsMenu != null) {
            optionsMenu.onEvent(event);
        }
    }

    void onResume() {
        if (actionsMenu != null) {
            actionsMenu.onResume();
        }
        if (optionsMenu != null) {
            optionsMenu.onResume();
        }
    }

    void onDestroy() {
        if (actionsMenu != null) {
            actionsMenu.onDestroy();
        }
        if (optionsMenu != null) {
            optionsMenu.onDestroy();
        }
    }

    /**
     * The actions menu of a talk screen.
     */
    static final class ActionsMenu extends TalkActionsMenu {
        final TalkScreen screen;
        final SeldezoActivity activity;

        ActionsMenu(TalkScreen screen, View rootView, View menu, ImageButton toggle) {
            super(rootView, menu, toggle);
            this.screen = screen;
            this.activity = screen.activity;
        }

        @Override
        protected void onAction(int id, ContactItem contact, String command, ChannelUser user1, ChannelUser user2, ChannelUser user3, CacheEntry state) {
            screen.page.onMenuAction(id, contact, user1, user2, user3);
        }
    }

    /**
     * The options menu of a talk screen; it reads the screen's selfUser and toasts through the
     * screen's activity.
     */
    static final class OptionsMenu extends TalkOptionsMenu {
        final TalkScreen screen;
        final SeldezoActivity activity;

        OptionsMenu(TalkScreen screen, View rootView, View container, ImageButton showButton) {
            super(rootView, container, showButton);
            this.screen = screen;
            this.activity = screen.activity;
        }

        @Override
        protected void onAction(int id, ContactItem contact, String command, ChannelUser user1, ChannelUser user2, ChannelUser user3, CacheEntry state) {
            screen.page.onMenuAction(id, contact, user1, user2, user3);
        }
    }
}
