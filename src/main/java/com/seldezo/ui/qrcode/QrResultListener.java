package com.seldezo.ui.qrcode;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.seldezo.ui.qrcode.camera.CameraManager;

/**
 * The screen a QR scan runs for: it gets each decoded code with a picture of it, and hands the
 * decoder its camera, viewfinder and the handler that drives the scan.
 */
public interface QrResultListener {
    void onQrResult(Result rawResult, Bitmap barcode);

    Handler getHandler();

    ViewfinderView getViewfinder();

    CameraManager getCameraManager();
}
