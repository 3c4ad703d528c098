/*
 * Turns a picked bitmap into a full-size JPEG and a small JPEG thumbnail and sends both to one
 * contact through the client session, along with the caption and callback. It also acts as a
 * dialog host: it reports whether it is visible and where it sorts. A config setting created in
 * onAttach refreshes the dialog's items and is registered in onDetach.
 */
package com.seldezo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.collections.FlagHolder;

import com.seldezo.client.accounts.AccountImpl;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ConfigValue;
import com.seldezo.client.core.events.ContactList;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;

class SendImageAction implements ActivityHost {
    SendImageAction(SeldezoActivity activity, ClientSession client, ContactItem contactItem, PhotoSource host,
        int imageSize, AccountImpl permissions, int maxBytes, String caption, ChannelUser callback) {
        this.activity = activity;
        this.client = client;
        this.contact = contactItem;
        this.host = host;
        this.imageSize = imageSize;
        this.permissions = permissions;
        this.maxBytes = maxBytes;
        this.caption = caption;
        this.callback = callback;
    }

    final SeldezoActivity activity;
    final ClientSession client;
    final ContactItem contact;
    final PhotoSource host;
    final int imageSize;
    final AccountImpl permissions;
    final int maxBytes;
    final String caption;
    final ChannelUser callback;
    /**
     * Null before onAttach and after onDetach, so a second onDetach registers nothing.
     */
    private ConfigValue pending;

    @Override
    public void onAttach(MenuDialog dialog) {
        pending = ServiceLocator.getConfig().createSetting();
        // The refresh is posted with runOnUiThread so dialog views change only on the UI thread.
        pending.setCallback(() -> { activity.runOnUiThread(dialog::refreshItems); });
    }

    @Override
    public void onDetach(MenuDialog dialog) {
        if (pending != null) {
            pending.register();
            pending = null;
        }
    }

    @Override
    public boolean isVisible() {
        FlagHolder unsupported = new FlagHolder();
        // Visible only when canSendImage accepts the stored contact and also sets the holder's
        // flag to true.
        return SeldezoActivity.canSendImage(client.getContactStore().find(contact), unsupported, null, true) && unsupported.getValue();
    }

    @Override
    public CharSequence getTitle() {
        return ServiceLocator.getDeviceInfo().getString("menu_send_image");
    }

    @Override
    public int getPosition() {
        // Sort position grows with image size: imageSize 640 gives 3 * 640 / 2 = 960, and 101
        // gives 151 after integer division.
        return 3 * imageSize / 2;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setTitle(CharSequence value) {
        activity.showMessage(value);
    }

    @Override
    public PhotoSource getSelection() {
        return host;
    }

    @Override
    public void setMode(int value) {
        // Not used
    }

    @Override
    public boolean sendImage(Bitmap bitmap, boolean synchronous, long filter) {
        // Every path returns true, including early exits, so the result never signals a failed or
        // skipped send.
        if (bitmap == null) {
            return true;
        }
        if (!permissions.matches(client.getAccount())) {
            return true;
        }
        Bitmap scaledOutputBitmap = Strings.scaleDown(bitmap, imageSize, false);
        if (scaledOutputBitmap == null) {
            activity.showMessage((CharSequence) ServiceLocator.getDeviceInfo().getString("profile_error_picture_resize"));
            return true;
        }
        byte[] encodedImage = Strings.compressToJpeg(scaledOutputBitmap, maxBytes);
        // Recycled only when scaleDown made a new bitmap, because the caller's original is still
        // needed for the thumbnail.
        if (scaledOutputBitmap != bitmap) {
            scaledOutputBitmap.recycle();
        }
        // Thumbnail size is computed from the original dimensions with 160 as target and
        // compressed with a 20 * 1024 = 20480 byte limit.
        int targetSize = Strings.computeScaledSize(bitmap.getWidth(), bitmap.getHeight(), 160);
        scaledOutputBitmap = Strings.scaleDown(bitmap, targetSize, false);
        if (scaledOutputBitmap == null) {
            activity.showMessage((CharSequence) ServiceLocator.getDeviceInfo().getString("profile_error_picture_resize"));
            return true;
        }
        byte[] encodedThumbnail = Strings.compressToJpeg(scaledOutputBitmap, 20 * 1024);
        if (scaledOutputBitmap != bitmap) {
            scaledOutputBitmap.recycle();
        }
        // The account is checked again because encoding runs between the first check and the send.
        if (permissions.matches(client.getAccount())) {
            // true for synchronous sends the source label "camera", false sends "library".
            client.sendImageMessage(contact, encodedThumbnail, encodedImage, synchronous ? "camera" : "library", filter, "image/jpeg", caption, callback);
        }
        return true;
    }

    @Override
    public boolean handleEvent(Event event) {
        // Types 0, 1, 21 to 24, 41, 42 and 54 always count, type 7 only if its list contains this
        // contact, and any other type returns false.
        switch (event.getType()) {
            case 0:
            case 1:
            case 21:
            case 22:
            case 23:
            case 24:
                return true;
            case 7:
                return ((ContactList)event).contains(contact);
            case 41:
            case 42:
            case 54:
                return true;
        }
        return false;
    }

    /**
     * No list items are exposed: the count is zero and label and icon lookups return null.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public CharSequence getLabel(int index) {
        return null;
    }

    @Override
    public void refresh() {
        // Not used
    }

    @Override
    public Drawable getIcon(int index) {
        return null;
    }
}
