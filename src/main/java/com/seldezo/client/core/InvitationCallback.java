/*
 * Listener for one invitation request. On a response it detaches itself from the store, cancels
 * the "send invitations" scheduled task, extracts the "code" field and passes it to the sender
 * with the sent and failed lists. On an error it either reuses the response path with no data,
 * when simple links are allowed, or detaches, cancels the task and reports the error to the
 * sender.
 */
package com.seldezo.client.core;

import app.transport.MessageStore;
import app.transport.MessageStoreListener;
import app.collections.ItemList;
import app.collections.StringUtils;

import com.seldezo.platform.PowerManagerImpl;

import org.json.JSONObject;

class InvitationCallback implements MessageStoreListener {

    InvitationCallback(InvitationSender sender, MessageStore store, ItemList unsent, ItemList failed, boolean fallback) {
        this.sender = sender;
        this.store = store;
        sentList = unsent;
        failedList = failed;
        useSimpleLinks = fallback;
    }

    final InvitationSender sender;
    final MessageStore store;
    final ItemList sentList;
    final ItemList failedList;
    final boolean useSimpleLinks;

    @Override
    public void onChunks(MessageStore messageStore, byte[][] data) {
        store.setListener(null);
        PowerManagerImpl.getInstance().cancel("send invitations");
        String invitationCode = null;
        try {
            // If decoding or parsing throws, invitationCode stays null. This covers the null data
            // passed from onStatus.
            JSONObject root = new JSONObject(StringUtils.decodeChunks(data));
            invitationCode = root.optString("code");
        } catch (Exception ex) {
            // Does not matter
        }
        sender.onNoInvitations(invitationCode, sentList, failedList);
    }

    @Override
    public void onStatus(MessageStore messageStore, int errorCode, String errorText) {
        if (useSimpleLinks) {
            Logger.logInfo("Failed to generate invitation (" + errorText + "), sending simple download links");
            // Calling onChunks with null data reuses its detach and cancel steps. The sender then
            // gets a null or missing code with the same lists.
            onChunks(messageStore, null);
        } else {
            Logger.logInfo("Failed to generate invitation (" + errorText + ")");
            store.setListener(null);
            PowerManagerImpl.getInstance().cancel("send invitations");
            sender.onInvitationError();
        }
    }

}
