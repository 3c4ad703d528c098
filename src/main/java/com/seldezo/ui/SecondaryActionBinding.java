/*
 * Binds the talk options menu to a ContactDetailsView. Actions go to onContactMenuAction without
 * the command string, and the contact, default user and multi-select state come from the view.
 * Multi-select holds while interruptState is current for the contact, and the menu opens only
 * while the App is alive. Showing it calls setPopupVisible(false, true, false) on the contact
 * menu, and closing it updates the options menu. It leaves the history views untouched.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageButton;

import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.history.CacheEntry;

import com.seldezo.client.core.PlaybackController;

class SecondaryActionBinding extends TalkOptionsMenu {
    final ContactDetailsView owner;

    SecondaryActionBinding(ContactDetailsView owner, View anchor, View container, ImageButton target) {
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
        if (owner.optionsMenu != null) {
            owner.optionsMenu.update();
        }
    }

    @Override
    protected void onPopupShown() {
        if (owner.contactMenu != null) {
            owner.contactMenu.setPopupVisible(false, true, false);
        }
    }
}
