package com.seldezo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.seldezo.client.core.events.Event;

/**
 * Host for an activity page. Attach and detach do nothing by default, and isBusy defaults to
 * false.
 */
public interface ActivityHost {
    int getCount();

    CharSequence getTitle();

    int getPosition();

    void setMode(int position);

    CharSequence getLabel(int item);

    void setTitle(CharSequence title);

    void refresh();

    default void onAttach(MenuDialog menuDialog) {
    }

    boolean sendImage(Bitmap bmp, boolean save, long duration);

    boolean isActive();

    boolean handleEvent(Event event);

    default void onDetach(MenuDialog menuDialog) {
    }

    Activity getActivity();

    PhotoSource getSelection();

    Drawable getIcon(int position);

    boolean isVisible();

    default boolean isBusy() {
        return false;
    }
}
