/*
 * Adapts a CameraCaptureActivity to the ActivityHost interface. Titles go to the activity's error
 * display, the selection is the activity's photoSource, and the paging and event methods return
 * empty defaults. sendImage hands a bitmap to the activity through its handler. When there is no
 * handler, it instead records the activity's instanceId in the shared pendingFinish set under a
 * class lock.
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

import java.util.HashSet;

class CameraCaptureHost
        implements ActivityHost {
    final CameraCaptureActivity activity;

    CameraCaptureHost(CameraCaptureActivity activity) {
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
        // Profile pictures use a fixed 960. Otherwise quality 0 gives a base of 320 and any other
        // quality gives 1280, each scaled by 3/2: 320 becomes 480 and 1280 becomes 1920.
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
    public void setMode(int mode) {
    }
    
    @Override
    public PhotoSource getSelection() {
        return this.activity.photoSource;
    }
    
    @Override
    public void refresh() {
    }
    
    @Override
    public boolean sendImage(final Bitmap bitmap, boolean regular, long fileSize) {
        boolean passed = false;
        // With a handler, the bitmap is delivered on the handler's thread. The method returns true
        // even if the bitmap is null and is then ignored.
        if (this.activity.handler != null) {
            passed = true;
            this.activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        CameraCaptureHost.this.activity.onImageChosen(bitmap);
                    }
                }
            });
        } else {
            // Without a handler, the instanceId is added to the static pendingFinish set, which is
            // created lazily under the class lock, and false is returned.
            synchronized (CameraCaptureActivity.class) {
                if (CameraCaptureActivity.pendingFinish == null) {
                    CameraCaptureActivity.pendingFinish = new HashSet();
                }
                CameraCaptureActivity.pendingFinish.add(this.activity.instanceId);
                return passed;
            }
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
}
