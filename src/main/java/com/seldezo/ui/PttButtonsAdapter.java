package com.seldezo.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seldezo.client.core.PttButton;
import com.seldezo.platform.buttons.ContactButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the PTT buttons screen: one per button (an {@link Item}, drawn as a PttButtonItem)
 * and the footer text with the hardware-button link (a FooterTextItem).
 */
class PttButtonsAdapter extends BaseAdapter {

    /** A button row; a button with a contact keeps the contact pairing it came from. */
    static class Item extends PttButtonItem {
        private final ContactButton contact;

        Item(PttButton button) {
            super(button);
            this.contact = null;
        }

        Item(ContactButton contact) {
            super(contact.getButton());
            this.contact = contact;
        }

        ContactButton getContact() {
            return contact;
        }
    }

    private List<Object> items = new ArrayList<>();

    void setItems(List<Object> items) {
        this.items = (items != null) ? items : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (getItem(position) instanceof Item) ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Object row = getItem(position);
        if (row instanceof Item) {
            return ((Item) row).isEnabled();
        }
        return (row instanceof FooterTextItem) && ((FooterTextItem) row).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = getItem(position);
        if (row instanceof Item) {
            return ((Item) row).getView(convertView, parent);
        }
        return ((FooterTextItem) row).getView(convertView, parent);
    }
}
