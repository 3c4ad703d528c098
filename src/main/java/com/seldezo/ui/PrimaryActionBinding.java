/*
 * Binds the talk actions menu to a ContactDetailsView. Chosen actions go to the view's
 * onContactMenuAction without the command string. The contact and default user are read from the
 * view's fields. Multi-select holds while the view's interruptState is current for its contact,
 * and the menu opens only while the App is alive. Showing this popup releases the history views
 * and calls setPopupVisible(false, true, false) on the options menu. Closing it updates the
 * contact menu.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageButton;

import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.history.CacheEntry;

import com.seldezo.client.core.PlaybackController;

class PrimaryActionBinding extends TalkActionsMenu {
    final ContactDetailsView owner;

    PrimaryActionBinding(ContactDetailsView owner, View anchor, View container, ImageButton target) {
        super(anchor, container, target);
        this.owner = owner;
    }

    @Override
    protected void onAction(int id, ContactItem contact, String command, ChannelUser user1, ChannelUser user2, ChannelUser user3, CacheEntry state) {
        owner.onContactMenuAction(id, contact, user1, user2, user3, state);
    }

    @Override
    protected ContactItem getContact() {
        return owner.contact;
    }

    @Override
    protected ChannelUser getDefaultUser() {
        return owner.secondaryGroup;
    }

    @Override
    protected boolean isMultiSelect() {
        PlaybackController pc = owner.interruptState;
        return pc != null && pc.isCurrent(owner.contact);
    }

    @Override
    protected boolean canOpen() {
        return owner.app.isAlive();
    }

    @Override
    protected void onClosed() {
        if (owner.contactMenu != null) {
            owner.contactMenu.update();
        }
    }

    @Override
    protected void onPopupShown() {
        owner.historyPanel.releaseViews();
        if (owner.optionsMenu != null) {
            owner.optionsMenu.setPopupVisible(false, true, false);
        }
    }
}
