package com.seldezo.ui;

import android.app.Activity;
import android.view.View;

import app.contacts.ContactItem;

/**
 * Shared stateless instance for a row's profile area: the contact in the view's tag opens on the
 * profile screen. Other tags, or a view outside an activity, are ignored.
 */
public final class ProfileClickListener implements View.OnClickListener {
    public static final ProfileClickListener INSTANCE = new ProfileClickListener();

    @Override
    public final void onClick(View view) {
        Object tag = view.getTag();
        if (!(tag instanceof ContactItem)) {
            return;
        }
        Activity activity = ListUtils.getActivity(view);
        if (activity == null) {
            return;
        }
        App.showContactProfile(activity, (ContactItem) tag);
    }

    private ProfileClickListener() {
    }
}
