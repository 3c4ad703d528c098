package com.seldezo.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.collections.StringUtils;
import app.contacts.AdhocConversation;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Log;
import com.seldezo.platform.Strings;

/**
 * OK (or Done on the keyboard) of SeldezoActivity's channel password dialog. The typed password
 * goes hashed to the session. From an invite (onConnect) the channel is already joined: the
 * password is only stored and the import-users screen opens for the channel; otherwise the
 * channel is connected with the password. Then the keyboard is hidden and the dialog dismissed.
 */
final class ChannelPasswordListener implements DialogInterface.OnClickListener {
    private final SeldezoActivity activity;
    private final EditText field;
    private final boolean onConnect;
    private final String channelName;
    private final Dialog dialog;
    private final DialogBuilder builder;

    ChannelPasswordListener(SeldezoActivity activity, EditText field, boolean onConnect, String channelName, Dialog dialog, DialogBuilder builder) {
        this.activity = activity;
        this.field = field;
        this.onConnect = onConnect;
        this.channelName = channelName;
        this.dialog = dialog;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        final String password = StringUtils.hashToHex(field.getText().toString());
        final ClientSession client = SeldezoApp.getClient();
        if (onConnect) {
            Log.info("Password request from invite - no need to re-connect");
            if (!Strings.isEmpty(channelName) && !AdhocConversation.isAdhocId(channelName)) {
                client.runOnSession(() -> client.setContactNote(channelName, password));
            }
            activity.importUsers(client.getContacts().findChannel(channelName));
        } else {
            client.runOnSession(() -> client.startChat(channelName, password));
        }
        KeyboardUtils.hideKeyboard(dialog);
        builder.dismiss();
    }
}
