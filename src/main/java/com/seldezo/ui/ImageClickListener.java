package com.seldezo.ui;

import android.app.Activity;
import android.view.View;

import app.chatitems.ChatItem;

/**
 * Shared stateless instance for a row's image thumbnail. The item is read from the view's tag at
 * click time, so the one instance stays right after the view is rebound; its image opens in the
 * gallery. Other tags, or a view outside an activity, are ignored.
 */
public final class ImageClickListener implements View.OnClickListener {
    public static final ImageClickListener INSTANCE = new ImageClickListener();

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
        App.openGallery(activity, item, item.getRecord());
    }

    private ImageClickListener() {
    }
}
