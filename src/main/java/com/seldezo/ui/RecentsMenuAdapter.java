/*
 * A context menu for a recent entry in the contacts panel. getItemCount clears and rebuilds the
 * item list on each call, adding menu ids wrapped in Counter objects. The ids depend on session
 * flags, the stored copy of the contact, the mode and the type of the recent item. onItemBind,
 * isItemEnabled and onItemClick map a position back to its id through getCount. Enablement looks
 * the contact up in the store each time, so it follows live state. Events either mark the items
 * changed or trigger a full refresh.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.client.core.AppLog;
import app.contacts.Channel;
import app.contacts.ContactAction;
import app.contacts.ContactItem;
import app.chatitems.ChatItem;
import app.collections.Counter;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;
import com.seldezo.ui.favorites.ContactFavorites;

import java.util.ArrayList;
import java.util.List;

import net.beltator.R;

class RecentsMenuAdapter extends MenuDialog {
    RecentsMenuAdapter(ContactsPanel contactsPanel, boolean dismissOnClick,
                        boolean receiveEvents, ArrayList<Counter> items, ContactItem contact,
                        int mode, ChatItem recent) {
        super(dismissOnClick, receiveEvents);
        this.owner = contactsPanel;
        this.items = items;
        this.contact = contact;
        this.mode = mode;
        this.recent = recent;
    }

    private final ContactsPanel owner;
    /**
     * Filled only by getItemCount, which clears it first; each entry holds a menu id as its count.
     */
    private final ArrayList<Counter> items;
    private final ContactItem contact;
    private final int mode;
    private final ChatItem recent;

    @Override
    public boolean isItemEnabled(int position) {
        // Positions outside the list are disabled.
        if (position < 0 || position >= items.size())
            return false;
        // Ids not matched below are always enabled.
        int id = items.get(position).getCount();
        final ClientSession client = SeldezoBase.getInstance().getClient();
        // Looked up fresh in the store rather than taken from the constructor's contact, so
        // changes since the menu opened count.
        ContactItem latest = client.getContactStore().find(contact);
        if (id == R.id.details_menu_favorite) {
            // Favorite and unfavorite share the same condition.
            return client.isLoginPending() && latest != null && !latest.isStatePending() && ContactFavorites.INSTANCE.canFavorite(latest);
        } else if (id == R.id.details_menu_unfavorite) {
            return client.isLoginPending() && latest != null && !latest.isStatePending() && ContactFavorites.INSTANCE.canFavorite(latest);
        } else if (id == R.id.menu_connect_channel) {
            // Connect needs effective status 0 and disconnect needs status 2, both with login
            // pending and no pending state.
            return client.isLoginPending() && latest != null && !latest.isStatePending() && latest.getEffectiveStatus() == 0;
        } else if (id == R.id.menu_disconnect_channel) {
            return client.isLoginPending() && latest != null && !latest.isStatePending() && latest.getEffectiveStatus() == 2;
        } else if (id == R.id.menu_delete_contact) {
            // Deleting needs only login pending and the contact still present in the store.
            return client.isLoginPending() && latest != null;
        } else return true;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position < 0 || position >= items.size())
            return;
        int id = items.get(position).getCount();
        // The three copy actions behave alike: copy the recent item's text, log an error if the
        // copy fails, and do nothing when there is no recent item.
        if (id == R.id.menu_recents_copy_alert) {
            if ((null != recent) && !ViewHelper.copyToClipboard(recent.getText()))
                AppLog.logError("error_unknown", owner.app);
        } else if (id == R.id.menu_recents_copy_location) {
            if ((null != recent) && !ViewHelper.copyToClipboard(recent.getText()))
                AppLog.logError("error_unknown", owner.app);
        } else if (id == R.id.menu_recents_open_location) {
            ViewHelper.startPickMap(owner.app, contact, null, recent, true);
        } else if (id == R.id.menu_recents_copy_text_message) {
            if ((null != recent) && !ViewHelper.copyToClipboard(recent.getText()))
                AppLog.logError("error_unknown", owner.app);
        } else if(id == R.id.menu_delete_contact) {
            ContactsPanel panel;
            panel = owner;
            // Deleting the contact goes through the same onContactAction path as the default
            // branch.
            panel.app.onContactAction(contact, id, null, null);
        } else if(id == R.id.menu_recents_delete){
            ContactItem contactItem = contact;
            ClientSession session = SeldezoBase.getInstance().getClient();
            // Deleting the recent entry calls refreshUser on the contact instead of a contact
            // action.
            session.refreshUser(contactItem);
        } else {
            ContactsPanel panel;
            panel = owner;
            panel.app.onContactAction(contact, id, null, null);
        }
    }

    @Override
    public int getItemCount() {
        // Cleared first so repeated calls do not duplicate entries.
        items.clear();
        ClientSession session = SeldezoBase.getInstance().getClient();
        // The history entry needs history to be available, the mute flag and an account.
        if (MediaUtils.isHistoryAvailable() && session.hasMuteFlag() && session.getAccount() != null) {
            AppLog.addMenuItem(R.id.menu_open_history, items);
        }
        ContactItem latestItem = session.getContactStore().find(contact);
        if (latestItem != null) {
            owner.addFavoriteItem(latestItem, items);
            List<?> tags = latestItem.getTags();
            // The default-contact entry appears only when the notify hub is not found and the tags
            // lack DEFAULT_CONTACT; a locked contact gets "clear" and any other gets "set".
            if (!AppGlobals.getNotifyHub().isFound()) {
                if (!tags.contains(ContactAction.DEFAULT_CONTACT)) {
                    items.add(new Counter(latestItem.isLocked() ? R.id.menu_clear_default_contact : R.id.menu_set_default_contact));
                }
            }
            // The mute entry appears only with recording disabled and no MUTE tag; a visible
            // contact gets unmute, any other gets mute.
            if (!session.isRecordingEnabled())
            {
                if (!tags.contains(ContactAction.MUTE))
                    items.add(new Counter(latestItem.isVisible() ? R.id.menu_unmute : R.id.menu_mute));
            }
            int status = latestItem.getEffectiveStatus();
            // Modes 1, 3 and 4 cast the constructor's contact to Channel for the lock and
            // read-only checks, while status comes from the stored copy; e.g. mode 3, unlocked,
            // status 6 adds disconnect.
            switch (mode) {
                case 1:
                case 4:
                case 3:
                    if (!((Channel) contact).isLocked()) {
                        if (status == 0) {
                            if (!((Channel) contact).isReadOnly()) {
                                AppLog.addMenuItem(R.id.menu_connect_channel, items);
                            }
                        }
                        else if (status == 2 ||
                                status == 6) {
                            AppLog.addMenuItem(R.id.menu_disconnect_channel, items);
                        }
                    }
                    break;
            }
        }
        // Type 2 adds copy-alert, type 512 adds open-location plus copy-location, and type 4096
        // adds copy-text; each copy entry needs non-empty text.
        if (null != recent)
            if (recent.getItemType() == 2) {
                if (!MediaUtils.isEmpty(recent.getText()))
                    AppLog.addMenuItem(R.id.menu_recents_copy_alert, items);
            } else if (recent.getItemType() == 512) {
                AppLog.addMenuItem(R.id.menu_recents_open_location, items);
                if (!MediaUtils.isEmpty(recent.getText()))
                    AppLog.addMenuItem(R.id.menu_recents_copy_location, items);
            } else {
                if (recent.getItemType() == 4096) {
                    if (!MediaUtils.isEmpty(recent.getText()))
                        AppLog.addMenuItem(R.id.menu_recents_copy_text_message, items);
                }
            }
        // Exactly one delete entry is added: delete-contact for mode 4 with a stored contact,
        // otherwise recents-delete.
        if (null != latestItem) {
            if (mode == 4) {
                AppLog.addMenuItem(R.id.menu_delete_contact, items);
            }
        }
        if((mode != 4) || (null == latestItem)) {
            AppLog.addMenuItem(R.id.menu_recents_delete, items);
        }
        return items.size();
    }

    @Override
    public void onItemBind(View view, int position) {
        MessageFormatter localization = AppGlobals.getDeviceInfo();
        ImageView imageView = (ImageView) view.findViewById(R.id.info_icon);
        TextView textView = (TextView) view.findViewById(R.id.name_text);
        String icon = null;
        String name = null;
        // Out-of-range positions get no name and a hidden icon.
        if ((position >= 0) && (position < items.size())) {
            int id = items.get(position).getCount();
            if (id == R.id.menu_recents_copy_alert) {
                name = localization.formatName("menu_recents_copy_alert");
                icon = "ic_copy";
            } else if (id == R.id.menu_recents_copy_location) {
                name = localization.formatName("menu_recents_copy_location");
                icon = "ic_copy";
            } else if (id == R.id.menu_recents_open_location) {
                name = localization.formatName("menu_recents_open_location");
                icon = "ic_location";
            } else if (id == R.id.menu_recents_copy_text_message) {
                name = localization.formatName("menu_recents_copy_text_message");
                icon = "ic_copy";
            } else if (id == R.id.menu_recents_delete) {
                name = localization.formatName("menu_recents_delete");
                icon = "ic_delete";
            } else if (id == R.id.details_menu_favorite) {
                name = localization.formatName("details_menu_favorite");
                icon = "ic_favorite";
            } else if (id == R.id.details_menu_unfavorite) {
                name = localization.formatName("details_menu_unfavorite");
                icon = "ic_unfavorite";
            } else if(id == R.id.menu_delete_contact) {
                // The delete-contact entry uses the leave-adhoc label.
                name = localization.formatName("menu_leave_adhoc");
                icon = "ic_delete";
            } else if(id == R.id.menu_open_history) {
                name = localization.formatName("menu_show_history");
                icon = "ic_history";
            } else if (id == R.id.menu_set_default_contact) {
                name = localization.formatName("menu_set_default_contact");
                icon = "ic_default_set";
            } else if (id == R.id.menu_clear_default_contact) {
                name = localization.formatName("menu_clear_default_contact");
                icon = "ic_default_remove";
            }  else if (id == R.id.menu_mute) {
                name = ContactIconBinder.getMuteMenuText(contact, true);
                icon = "ic_mute_contact";
            } else if (id == R.id.menu_unmute) {
                name = ContactIconBinder.getMuteMenuText(contact, false);
                icon = "ic_speaker_audio";
            } else if (id == R.id.menu_connect_channel) {
                name = ContactIconBinder.getConnectMenuText(contact, true);
                icon = "ic_connect_channel";
            } else if (id == R.id.menu_disconnect_channel) {
                name = ContactIconBinder.getConnectMenuText(contact, false);
                icon = "ic_connect_channel";
            }
        }
        textView.setText(name);
        imageView.setVisibility((icon != null) ? View.VISIBLE : View.GONE);
        ImageLoaderFacade.applyViewText(imageView, icon);

        // Disabled entries are drawn disabled on both the icon and the row.
        boolean enabled = isItemEnabled(position);
        imageView.setEnabled(enabled);
        view.setEnabled(enabled);
    }

    @Override
    public void onDismissed() {
        ContactsPanel panel;
        panel = owner;
        panel.dismissDialog(dialog);
    }

    @Override
    public void onEvent(Event evt) {
        // The first group of event types only marks the items changed, types 55 and 100 rebuild
        // them, and all other types are ignored.
        switch (evt.getType()) {
            case 0:
            case 1:
            case 21:
            case 22:
            case 23:
            case 24:
            case 54:
                notifyItemsChanged();
                break;
            case 55:
            case 100:
                refreshItems();
                break;
        }
    }
}
