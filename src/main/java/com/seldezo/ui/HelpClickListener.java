package com.seldezo.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.seldezo.client.core.ClientSession;

/**
 * The About screen's help button opens the server configuration's support page in the browser;
 * without a support address it does nothing.
 */
final class HelpClickListener implements View.OnClickListener {
    private final Activity activity;

    HelpClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ClientSession client = ClientProvider.getClient();
        String url = (client != null) ? client.getServerConfig().getSupportUrl() : null;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
