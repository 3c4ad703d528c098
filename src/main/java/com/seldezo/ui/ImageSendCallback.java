package com.seldezo.ui;

import app.contacts.ChannelUser;
import app.contacts.Contact;
import app.contacts.ContactItem;
import com.seldezo.client.core.ClientSession;

/**
 * Runs once the session can send to the contact (SeldezoActivity.sendImageMessage): opens the
 * image picker, whose picked image SendImageAction scales and sends. Slow connections get smaller
 * images: at most 320 px and 100 KB, else 1280 px and 300 KB.
 */
final class ImageSendCallback implements Runnable {
    private final SeldezoActivity activity;
    private final ClientSession client;
    private final Contact contact;
    private final PhotoSource source;
    private final String caption;
    private final ChannelUser channelUser;

    ImageSendCallback(SeldezoActivity activity, ClientSession client, Contact contact, PhotoSource source, String caption, ChannelUser channelUser) {
        this.activity = activity;
        this.client = client;
        this.contact = contact;
        this.source = source;
        this.caption = caption;
        this.channelUser = channelUser;
    }

    @Override
    public void run() {
        boolean lowQuality = !client.isHighBandwidth() && (client.getConnectionQuality() == 0);
        int maxDimension = lowQuality ? 320 : 1280;
        int maxSize = lowQuality ? 102400 : 307200;
        ListViewHelper.showImagePicker(activity,
                new SendImageAction(activity, client, (ContactItem) contact, source, maxDimension, client.getAccount(), maxSize, caption, channelUser),
                null, false);
    }
}
