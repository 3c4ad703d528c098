package com.seldezo.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.seldezo.client.core.AppLog;
import app.collections.BackgroundTask;
import app.picture.cache.RefCounted;

import com.seldezo.client.core.Logger;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.DrawableHolder;
import com.seldezo.platform.MediaUtils;

/**
 * Saves the gallery's current image to storage on a background thread (as QRExportTask does for
 * the QR code), then ends the gallery's export state and reports the result with a toast. The
 * image reference it is given is released when done.
 */
class ImageExportThread extends BackgroundTask {
    private final GalleryActivity activity;
    private final RefCounted image;
    private final long serverTime;
    private final long time;

    ImageExportThread(GalleryActivity activity, String name, RefCounted image, long serverTime, long time) {
        super(name);
        this.activity = activity;
        this.image = image;
        this.serverTime = serverTime;
        this.time = time;
    }

    void launch() {
        start();
    }

    @Override
    protected void execute() {
        String error;
        try {
            DrawableHolder holder = image.getDisposer();
            Drawable d = (holder != null) ? holder.getDrawable() : null;
            Bitmap bitmap = (d instanceof BitmapDrawable) ? ((BitmapDrawable) d).getBitmap() : null;
            // The picture is stored under the time it was taken: the server's when known.
            String url = (bitmap != null) ? MediaUtils.storeBitmap(activity, bitmap, (serverTime != 0L) ? serverTime : time) : null;
            if (MediaUtils.isEmpty(url)) {
                error = "file export returned empty url";
            } else {
                error = null;
                Logger.logInfo("(GALLERY) Exported image file (" + url + ")");
            }
        } catch (Throwable t) {
            error = AppLog.describeError(t, new StringBuilder(), "; ");
        } finally {
            image.release();
        }
        MessageFormatter df = AppGlobals.getDeviceInfo();
        final String toast = df.formatName(error != null ? "toast_image_save_failure" : "toast_image_save_success");
        if (error != null) {
            Logger.logWarning("(GALLERY) Failed to export an image (" + error + ")");
        }
        SeldezoBase.getInstance().postRunnable(new Runnable() {
            public void run() {
                activity.exporting = false;
                if (activity.isAlive()) {
                    activity.updateBusyState();
                    activity.showToast((CharSequence) toast);
                }
            }
        }, 0);
    }
}
