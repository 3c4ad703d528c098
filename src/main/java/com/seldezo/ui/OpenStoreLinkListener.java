package com.seldezo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.seldezo.client.core.updates.UpdateInfo;
import com.seldezo.platform.TextUtils;

public final class OpenStoreLinkListener implements DialogInterface.OnClickListener {
    public final SeldezoActivity activity;
    public final DialogBuilder item;
    public final UpdateInfo updateInfo;

    public OpenStoreLinkListener(SeldezoActivity seldezoActivity, DialogBuilder dialogBuilder, UpdateInfo updateInfo) {
        this.activity = seldezoActivity;
        this.item = dialogBuilder;
        this.updateInfo = updateInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The keyboard is hidden while the dialog still exists, then the dialog is dismissed.
        KeyboardUtils.hideDialogKeyboard(this.item.dialog);
        this.item.dismiss();
        String url = this.updateInfo.getUrl();
        // With no update URL, falls back to a market link for a fixed package id.
        if (TextUtils.isEmpty(url)) {
            url = "market://details?id=com.example.app";
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        this.activity.startActivity(intent);
    }
}
