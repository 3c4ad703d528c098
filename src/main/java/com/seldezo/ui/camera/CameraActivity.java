/*
 * Hosts a camera preview on a surface view. prepareCamera adjusts the window, creates the
 * CameraManager, and then either registers for surface callbacks or, when a surface exists and a
 * preview was prepared before, opens the camera directly. surfaceCreated and startCamera share the
 * surfaceAvailable, starting and previewStarted flags, so the camera opens only after a surface
 * exists and only one open runs at a time. The first preview frame ends the start phase. Pausing
 * closes the manager, and destroying also releases the focus handler.
 */
package com.seldezo.ui.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.Window;

import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.ConfigSet;
import com.seldezo.platform.AppGlobals;
import com.seldezo.ui.CameraSurfaceView;
import com.seldezo.ui.SeldezoActivityBase;
import com.seldezo.ui.qrcode.camera.CameraManager;

public class CameraActivity
        extends SeldezoActivityBase
        implements SurfaceHolder.Callback {
    CameraSurfaceView surfaceView;
    CameraManager camera = null;
    /**
     * Focus handler bound to the current CameraManager. startCamera releases and replaces it each
     * time it opens a camera.
     */
    CameraFocusHandler session = null;
    /**
     * Set true by surfaceCreated and false by surfaceDestroyed, so it tracks whether a live
     * surface exists.
     */
    private boolean surfaceAvailable = false;
    boolean frontFacing = true;
    /**
     * False until the first prepareCamera. After that, a later prepareCamera with a live surface
     * goes straight to startCamera.
     */
    private boolean previewPrepared;
    /**
     * When true, prepareCamera, startCamera and the preview callback all return at once.
     */
    boolean destroyed;
    /**
     * While true, onPause leaves the camera open and a failed open skips the error log.
     */
    boolean paused = false;
    private boolean previewStarted = false;
    private boolean starting = false;
    /**
     * Raw bytes of the most recent preview frame seen by the callback. It is null until the first
     * frame arrives.
     */
    byte[] lastFrame;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLightTheme(false);
        surfaceAvailable = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if  (camera != null) {
            camera.close();
        }
        if (session != null) {
            session.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Focus and camera hardware keys are consumed here, so they never reach the default key
        // handling.
        if (keyCode == android.view.KeyEvent.KEYCODE_FOCUS) {
            return true;
        }
        if (keyCode == android.view.KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (!paused) {
            if  (camera != null) {
                camera.close();
            }
            // When no surface is live, this activity is detached from the holder so surface events
            // stop reaching it while paused.
            if (!surfaceAvailable && (surfaceView != null)) {
                surfaceView.getSurfaceView().getHolder().removeCallback(this);
            }
        }
    }
    
    void prepareCamera() {
        CameraSurfaceView surface = surfaceView;
        if (destroyed) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(2048);
        window.addFlags(1024);
        window.addFlags(128);
        // startCamera returns early while camera is null, so a manager must exist before any
        // surface callback triggers it.
        if (camera == null) {
            camera = new CameraManager(getApplication());
        }
        // On the first call, or with no surface yet, the code registers for callbacks and
        // surfaceCreated starts the camera. Otherwise the surface already exists, so the camera
        // starts now.
        if (!surfaceAvailable || !previewPrepared) {
            SurfaceHolder holder = surface.getSurfaceView().getHolder();
            holder.addCallback(this);
            holder.setType(3);
        }else {
            startCamera(frontFacing);
        }
        previewPrepared = true;
    }
    
    private void startCamera(boolean front) {
        // The starting flag blocks re-entry while an open is in progress. It is cleared when the
        // first preview frame arrives or the open fails.
        if ((destroyed) || (starting) || (camera == null)) {
            return;
        }
        starting = true;
        previewStarted = false;
        // The old manager is closed and replaced, so switching between front and back always opens
        // a fresh one.
        camera.close();
        camera = new CameraManager(getApplication());
        SurfaceHolder holder = surfaceView.getSurfaceView().getHolder();
        try {
            ConfigSet config = AppGlobals.getConfig();
            // The last argument is the configured camera option, cast from its stored Boolean. A
            // different type throws and lands in the catch below.
            camera.open(this, holder, front, ((Boolean) config.getCameraOption().getValue()).booleanValue());
            camera.getCamera().setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (destroyed) {
                        return;
                    }
                    if (!previewStarted) {
                        previewStarted = true;
                        logPreviewStarted();
                        // With a full-size preview the callback is removed after the first frame.
                        // A small preview keeps sending frames into lastFrame.
                        if (!CameraActivity.this.camera.isSmallPreview()) {
                            CameraActivity.this.camera.getCamera().setPreviewCallback(null);
                        }
                        starting = false;
                    }
                    lastFrame = data;
                }
            });
            // The previous focus handler is released before a new one is bound to the fresh
            // manager.
            if (session != null) {
                session.release();
            }
            session = new CameraFocusHandler(camera);
            // The onPreviewReady hook runs after open and before startPreview, so subclasses see
            // an opened camera with no frames yet.
            onPreviewReady();
            camera.startPreview();
        } catch (Throwable error) {
            starting = false;
            if (!paused) {
                dismissToast();
            }
        }
    }
    
    // Called after the camera is opened, before the preview starts.
    void onPreviewReady() {
    }
    
    
    /**
     * Logs the open failure at error level with no throwable attached.
     */
    void dismissToast() {
        AppLog.error("(CAMERA) Camera failed to open!", "entry", "(CAMERA) Camera failed to open!", (Throwable) null);
    }
    
    void logPreviewStarted() {
        AppLog.debug("(CAMERA) Camera preview started", "entry", "(CAMERA) Camera preview started");
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            AppLog.error("(Camera) Null surface was created", "entry", "(Camera) Null surface was created", (Throwable) null);
        }
        // Only the first creation after a destroy starts the camera. Repeated callbacks while the
        // surface stays live are ignored.
        if (!surfaceAvailable) {
            surfaceAvailable = true;
            startCamera(frontFacing);
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag lets the next surfaceCreated start the camera again.
        surfaceAvailable = false;
    }
    
    void startFrontCamera() {
        startCamera(true);
    }
    
    void startBackCamera() {
        startCamera(false);
    }
}
