package com.seldezo.ui;

import android.app.Activity;
import android.view.View;

import app.chatitems.ChatItem;

/**
 * Shared stateless instance for a row's location button: the location item in the view's tag
 * opens on the map. Other tags, or a view outside an activity, are ignored.
 */
public final class LocationClickListener implements View.OnClickListener {
    public static final LocationClickListener INSTANCE = new LocationClickListener();

    @Override
    public final void onClick(View view) {
        Object tag = view.getTag();
        if (!(tag instanceof ChatItem)) {
            return;
        }
        Activity activity = ListUtils.getActivity(view);
        if (activity == null) {
            return;
        }
        ChatItem item = (ChatItem) tag;
        App.openLocation(activity, item, item.getRecord());
    }

    private LocationClickListener() {
    }
}
