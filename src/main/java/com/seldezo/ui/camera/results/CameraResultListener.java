package com.seldezo.ui.camera.results;

/**
 * Gets the result of a camera or preview screen started under a result key (see CameraResults).
 * It is the image passer's listener, so a result sent there arrives here.
 */
public interface CameraResultListener extends com.seldezo.ui.camera.image.CameraResultListener
{
    /**
     * Called when the screen has finished.
     * @param requestCode The request code of the source of this call.
     * @param resultCode The result code (Activity.RESULT_OK, R.id.result_retake, ...).
     */
    void onCameraResult(int requestCode, int resultCode);

    @Override
    default void onResult(int requestCode, int resultCode)
    {
        onCameraResult(requestCode, resultCode);
    }
}
