/*
 * Interface whose default methods map each image-picker callback of
 * ListViewHelper.ImageSourceCallback onto this interface's own abstract members. An implementer
 * supplies the selection, counts, labels, icons and image sending here and gets the picker
 * contract without writing the adapter layer. The attach, detach and busy hooks have defaults, so
 * only the remaining members must be implemented.
 */
package com.seldezo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.seldezo.client.core.events.Event;

public interface ActivityHost extends ListViewHelper.ImageSourceCallback {
    // The image picker's names for the members below.
    @Override
    default PhotoSource getType() {
        return getSelection();
    }

    @Override
    default boolean isCameraOnly() {
        return isBusy();
    }

    @Override
    default int getExtraOptionCount() {
        return getCount();
    }

    @Override
    default CharSequence getExtraOptionTitle(int index) {
        return getLabel(index);
    }

    @Override
    default Drawable getExtraOptionIcon(int index) {
        return getIcon(index);
    }

    @Override
    default void onExtraOptionSelected(int index) {
        setMode(index);
    }

    /**
     * The picker's maximum image size comes from getPosition, so an implementer must return a size
     * there.
     */
    @Override
    default int getMaxImageSize() {
        return getPosition();
    }

    @Override
    default boolean onImagePicked(Bitmap image, boolean fromCamera, long orientation) {
        // The picker's fromCamera and orientation arguments arrive at sendImage as its second and
        // third parameters.
        return sendImage(image, fromCamera, orientation);
    }

    @Override
    default void showError(CharSequence text) {
        // Picker error text is routed to setTitle.
        setTitle(text);
    }

    @Override
    default void onPickFailed() {
        refresh();
    }

    /**
     * The menu is passed on to onAttach and onDetach. Both default to no-ops, so nothing happens
     * unless an implementer overrides them.
     */
    @Override
    default void attachMenu(DialogHolder menu) {
        onAttach(menu);
    }

    @Override
    default void detachMenu(DialogHolder menu) {
        onDetach(menu);
    }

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

    /**
     * Defaults to not busy, which makes isCameraOnly report false unless overridden.
     */
    default boolean isBusy() {
        return false;
    }
}
