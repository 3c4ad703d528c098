package com.seldezo.ui.qrcode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Listens for the response from the camera autofocus and forwards the result to a handler after a delay.
 */
class AutoFocusListener implements Camera.AutoFocusCallback {
  private Handler autoFocusHandler;
  private int autoFocusMessage;

  /**
   * Arms the listener for one autofocus result; a second call before the callback replaces the
   * handler and message.
   */
  void requestAutoFocus(Handler handler, int message) {
    autoFocusHandler = handler;
    autoFocusMessage = message;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    // Callbacks that arrive with no pending request are dropped.
    if (autoFocusHandler == null) {
      return;
    }
    Message msg = autoFocusHandler.obtainMessage(autoFocusMessage, success);
    // Report the focus result back to the handler after 1500 ms; the handler is used only once.
    autoFocusHandler.sendMessageDelayed(msg, 1500L);
    autoFocusHandler = null;
  }
}
