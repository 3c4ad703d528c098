package com.seldezo.ui.camera.image;

/**
 * Notifies when a camera result is available.
 */
public interface CameraResultListener
{
    /**
     * Called when the result is available.
     * @param requestCode The request code to identify the source of this call.
     * @param resultCode The result code that indicates the result.
     */
    void onResult(int requestCode, int resultCode);
}
