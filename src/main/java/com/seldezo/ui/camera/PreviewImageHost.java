/*
 * Adapts a CameraPreviewActivity to ActivityHost for a browsed image. getSelection always returns
 * BROWSE, titles go to the error display, and the paging and event methods return empty defaults.
 * sendImage posts the bitmap to the activity's myBackThread, where it replaces the preview bitmap
 * if the two differ.
 */
package com.seldezo.ui.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.seldezo.client.core.events.Event;
import com.seldezo.platform.AppGlobals;
import com.seldezo.ui.ActivityHost;
import com.seldezo.ui.PhotoSource;
import com.seldezo.ui.SeldezoBase;

class PreviewImageHost
        implements ActivityHost {
    PreviewImageHost(CameraPreviewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void setTitle(CharSequence s) {
        this.activity.showError(s);
    }
    
    @Override
    public Activity getActivity() {
        return this.activity;
    }
    
    @Override
    public CharSequence getTitle() {
        return AppGlobals.getDeviceInfo().getString("select_image");
    }
    
    @Override
    public int getPosition() {
        // Uses the same size rule as the capture host: 960 for profile pictures, otherwise 480 at
        // quality 0 and 1920 for any other quality.
        if (this.activity.profilePicture) {
            return 960;
        }
        int position = ((SeldezoBase.getInstance().getSettings().getImageQuality() == 0) ? 320 : 1280);
        return (3 * position / 2);
    }
    
    @Override
    public CharSequence getLabel(int page) {
        return null;
    }
    
    @Override
    public Drawable getIcon(int page) {
        return null;
    }
    
    @Override
    public int getCount() {
        return 0;
    }
    
    @Override
    public PhotoSource getSelection() {
        return PhotoSource.BROWSE;
    }
    
    @Override
    public void refresh() {
    }
    
    @Override
    public boolean sendImage(final Bitmap bitmap, boolean regular, long fileSize) {
        boolean passed = false;
        // Without myBackThread the bitmap is dropped and false is returned.
        if (this.activity.myBackThread != null) {
            passed = true;
            this.activity.myBackThread.post(new Runnable() {
                @Override
                public void run() {
                    // Null bitmaps and the bitmap already shown are ignored, so setPreviewBitmap
                    // runs only for a new image.
                    if ((bitmap != null) && (activity.bitmap != bitmap)) {
                        activity.setPreviewBitmap(bitmap);
                    }
                }
            });
        }
        return passed;
    }
    
    @Override
    public boolean handleEvent(Event e) {
        return false;
    }
    
    @Override
    public boolean isActive() {
        return false;
    }
    
    @Override
    public boolean isVisible() {
        return false;
    }
    
    @Override
    public void setMode(int mode) {
    }

    final CameraPreviewActivity activity;
}
