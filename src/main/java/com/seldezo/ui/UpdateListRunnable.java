/*
 * Applies a new item list to a contact list view and keeps the given selected position unless told
 * to scroll to the top. The new items go into the adapter before the old ones are released. The
 * empty text, saved list state, adapter binding and focusability are then updated in that order.
 */
package com.seldezo.ui;

import android.os.Parcelable;
import android.widget.TextView;

import com.seldezo.ui.state.UiGuard;

import java.util.List;

public final class UpdateListRunnable implements Runnable {
    public final UiGuard state;
    public final ContactListAdapter adapter;
    public final app.collections.ItemList items;
    public final ListViewEx listView;
    public final TextView textView;
    public final boolean hideEmpty;
    public final boolean scrollTop;
    public final int selectedItem;
    public final boolean resetAdapter;

    public UpdateListRunnable(UiGuard state, ContactListAdapter adapter, app.collections.ItemList items, ListViewEx listView, TextView textView, boolean hideEmpty, boolean scrollTop, int selectedItem, boolean resetAdapter) {
        this.state = state;
        this.adapter = adapter;
        this.items = items;
        this.listView = listView;
        this.textView = textView;
        this.hideEmpty = hideEmpty;
        this.scrollTop = scrollTop;
        this.selectedItem = selectedItem;
        this.resetAdapter = resetAdapter;
    }

    @Override
    public final void run() {
        // An invalid guard drops the update and leaves both the adapter and the view untouched.
        if (this.state.isValid()) {
            app.collections.ItemList oldItems = this.adapter.getItems();
            this.adapter.setItems(this.items);
            // The old items are released only after the adapter holds the new list.
            ContactListItemView.releaseItems(oldItems);
            boolean empty = this.items.isEmpty();
            this.listView.setVisibility(0);
            if (this.textView != null) {
                // The empty text shows only for an empty list with hideEmpty false. Example: an
                // empty list with hideEmpty true keeps it GONE (8).
                this.textView.setVisibility(!empty || this.hideEmpty ? 8 : 0);
            }
            Parcelable parcelable = null;
            if (!this.scrollTop) {
                // selectedItem serves as both position and id. The state saved while they are set
                // carries that position, and both are cleared right after the snapshot.
                this.listView.setCheaterSelectedItemPosition(this.selectedItem);
                this.listView.setCheaterSelectedItemId(this.selectedItem);
                parcelable = this.listView.onSaveInstanceState();
                this.listView.clearCheaterSelectedPosition();
                this.listView.clearCheaterSelectedId();
            }
            // setAdapter resets the list, which is why the saved state is restored only after the
            // adapter is set or notified.
            if (this.resetAdapter) {
                this.listView.setAdapter(this.adapter);
            } else {
                this.adapter.notifyDataSetChanged();
            }
            if (parcelable != null) {
                this.listView.onRestoreInstanceState(parcelable);
            }
            // A list with no enabled item is made non-focusable.
            this.listView.setFocusable(this.adapter.hasEnabledItem());
        }
    }
}
