/*
 * A minimal ActivityHost used to send one picture to a contact. Most host methods return fixed
 * empty answers, the title is the menu_send_image text, and setTitle is shown by the owner as a
 * toast. sendImage sends only when userId matches the session's account. It scales the image to
 * width and compresses it at quality, builds a thumbnail, and passes both to sendImageMessage with
 * the reply id and conversation.
 */
package com.seldezo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.contacts.ChannelUser;
import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;

class ImageSendMenuItem implements ActivityHost {
    final WidgetStateStore owner;
    final ContactItem contact;
    final ChannelUser conversation;
    final String replyId;
    final int quality;
    final String userId;
    final int width;

    ImageSendMenuItem(WidgetStateStore owner, int width, String userId, int quality, ContactItem contact, String replyId, ChannelUser conversation) {
        this.owner = owner;
        this.width = width;
        this.userId = userId;
        this.quality = quality;
        this.contact = contact;
        this.replyId = replyId;
        this.conversation = conversation;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public CharSequence getLabel(int index) {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return AppGlobals.getDeviceInfo().formatName("menu_send_image");
    }

    @Override
    public Drawable getIcon(int index) {
        return null;
    }

    @Override
    public boolean handleEvent(Event evt) {
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public void setTitle(CharSequence sequence) {
        owner.showToast(sequence);
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public int getPosition() {
        // One and a half times width in integer math, e.g. width 1280 gives 1920.
        return width * 3 / 2;
    }

    @Override
    public PhotoSource getSelection() {
        // The selection is fixed to the camera.
        return PhotoSource.CAMERA;
    }

    @Override
    public boolean sendImage(Bitmap image, boolean isCameraImage, long created) {
        // A null image still returns true, as every path of this method does.
        if (image == null)
            return true;
        ClientSession session = SeldezoBase.getInstance().getClient();
        // For any other account nothing is sent, yet true is still returned.
        if (userId.equals(session.getAccountId())) {
            Bitmap scaledBitmap = MediaUtils.scaleDown(image, width, false);
            byte[] imageData = MediaUtils.compressToJpeg(scaledBitmap, quality);
            // scaleDown may return the input itself. Only a distinct copy is recycled, so the
            // original stays usable for the thumbnail below.
            if (scaledBitmap != image)
                scaledBitmap.recycle();
            // Thumbnail: at most 160 px on a side, up to 20 KB of JPEG data.
            final int thumbSize = MediaUtils.computeScaledSize(image.getWidth(), image.getHeight(), 160);
            scaledBitmap = MediaUtils.scaleDown(image, thumbSize, false);
            byte[] thumbnailData = MediaUtils.compressToJpeg(scaledBitmap, 20480);
            if (scaledBitmap != image)
                scaledBitmap.recycle();
            // The source is tagged "camera" or "library" from isCameraImage, and the full image
            // and thumbnail are both sent as JPEG.
            session.sendImageMessage(contact, thumbnailData, imageData, isCameraImage ? "camera" : "library", created, "image/jpeg", replyId, conversation);
            return true;
        }
        return true;
    }
}
