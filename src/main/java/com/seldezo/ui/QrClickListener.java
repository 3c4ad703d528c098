package com.seldezo.ui;

import android.view.View;

/**
 * The accounts screen's QR button: scans a network's QR code to add its account.
 */
final class QrClickListener implements View.OnClickListener {
    private final SeldezoActivity activity;

    QrClickListener(SeldezoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new QrScanLauncher(activity).scanQrCode(QRCodeCaptureActivity.Mode.NETWORK);
    }
}
