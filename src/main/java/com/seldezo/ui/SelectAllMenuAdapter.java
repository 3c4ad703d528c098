/*
 * Menu dialog for AdhocUsersActivity. getItemCount rebuilds the items list from scratch through
 * AppLog.addMenuItem for the select-all id, and the other callbacks index into that list. An entry
 * is enabled, labelled and clickable only when its count equals R.id.menu_select_all, and a click
 * makes the host refresh through refreshAfterLoad. When the dialog is dismissed, the host forgets
 * it if it is still the current dialog.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.collections.Counter;

import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;

import java.util.ArrayList;

import net.beltator.R;

class SelectAllMenuAdapter extends MenuDialog {

	final AdhocUsersActivity host;
	final ArrayList<Counter> items;
	
	SelectAllMenuAdapter(AdhocUsersActivity host, boolean sticky, boolean destroy, ArrayList<Counter> items) {
		super(sticky, destroy);
		this.host = host;
		this.items = items;
	}

    @Override
    public boolean isItemEnabled(int index) {
        // Out-of-range indexes report disabled instead of throwing.
        return index >= 0 && index < items.size() && items.get(index).getCount() == R.id.menu_select_all;
    }

    @Override
    public void onItemBind(View view, int index) {
        MessageFormatter deviceInfo = ServiceLocator.getDeviceInfo();
        ImageView icon = (ImageView)view.findViewById(R.id.info_icon);
        TextView name = (TextView)view.findViewById(R.id.name_text);
        // Entries that don't match get a null label.
        String nameText = index >= 0 && index < items.size() && items.get(index).getCount() == R.id.menu_select_all ? deviceInfo.formatName("menu_select_all") : null;
        name.setText(nameText);
        // The icon is always hidden; its enabled state is set only so it stays in step with the
        // row.
        icon.setVisibility(View.GONE);
        boolean itemEnabled = isItemEnabled(index);
        icon.setEnabled(itemEnabled);
        view.setEnabled(itemEnabled);
    }

	@Override
	public void onDismissed() {
        host.clearDialogIfCurrent(dialog);
	}

    @Override
    public int getItemCount() {
        // The list is cleared first so repeated counts don't pile up entries; it is filled in
        // place, so the list passed to the constructor changes too.
        items.clear();
        AppLog.addMenuItem(R.id.menu_select_all, items);
        return items.size();
    }

    @Override
    public void onItemClick(View view, int index) {
        if (index >= 0 && index < items.size() && items.get(index).getCount() == R.id.menu_select_all) {
            AdhocUsersActivity.refreshAfterLoad(host);
        }
    }



}
