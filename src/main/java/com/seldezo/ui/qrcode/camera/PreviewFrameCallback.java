/*
 * Delivers a single camera preview frame to a handler on request. requestPreviewFrame stores a
 * handler and a message code. The next onPreviewFrame sends the frame bytes, with the current
 * camera width and height as the message arguments, and then clears the handler. Later frames are
 * only logged until another request is made.
 */
package com.seldezo.ui.qrcode.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Called when the camera has a new preview frame, and forwards it to the registered handler.
 */
final class PreviewFrameCallback implements Camera.PreviewCallback {

  private static final String TAG = PreviewFrameCallback.class.getSimpleName();

  private final CameraConfiguration configManager;
  private Handler previewHandler;
  private int previewMessage;

  PreviewFrameCallback(CameraConfiguration configManager) {
    this.configManager = configManager;
  }

  void requestPreviewFrame(Handler handler, int message) {
    previewHandler = handler;
    previewMessage = message;
  }

  
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Point cameraResolution = configManager.getCameraResolution(); // returns width x height
    Handler thePreviewHandler = previewHandler;
    if (thePreviewHandler != null) {
      Message message = thePreviewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data);
      message.sendToTarget();
      previewHandler = null;
    } else {
      Log.d(TAG, "Got preview callback, but no handler for it");
    }
  }
}
