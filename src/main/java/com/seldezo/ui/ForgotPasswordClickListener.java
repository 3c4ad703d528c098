package com.seldezo.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.seldezo.core.Network;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.UrlBuilder;

/**
 * The change-password screen's "forgot password" button opens the network's password reset page
 * in the browser, as the sign-in screen's does; with no website for the network it does nothing.
 */
final class ForgotPasswordClickListener implements View.OnClickListener {
    private final ChangePasswordActivity activity;

    ForgotPasswordClickListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Network network = AppServices.getDefaultNetwork();
        String website = (network != null) ? network.getWebsite() : null;
        if (TextUtils.isEmpty(website)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(UrlBuilder.build(website, "signin_forgot_password")));
        activity.startActivity(intent);
    }
}
