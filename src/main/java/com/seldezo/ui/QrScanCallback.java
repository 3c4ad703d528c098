/*
 * Listens to a MessageStore for a scanned QR payload. It joins the received chunks into text,
 * parses that text as a JSON array and reads the channel string of the first object. That name is
 * posted to the capture activity to open. A status callback, an empty array or any parse failure
 * instead posts the unknown-QR-code message.
 */
package com.seldezo.ui;

import app.collections.StringUtils;
import app.transport.MessageStore;
import app.transport.MessageStoreListener;

import com.seldezo.client.core.Logger;
import com.seldezo.platform.AppGlobals;

import org.json.JSONArray;

class QrScanCallback implements MessageStoreListener {
   final MessageStore callback;
   final QRCodeCaptureActivity activity;

   QrScanCallback(QRCodeCaptureActivity activity, MessageStore callback) {
      this.activity = activity;
      this.callback = callback;
   }

   @Override
   public void onStatus(MessageStore store, int code, String error) {
      QRCodeCaptureActivity.postResultText(this.activity, AppGlobals.getDeviceInfo().formatName("qr_capture_unknown_qr_code"));
   }

   @Override
   public void onChunks(MessageStore store, byte[][] chunks) {
      // The listener is removed from the store before parsing, whatever the result.
      this.callback.setListener((MessageStoreListener)null);

      try {
         String text = StringUtils.decodeChunks(chunks);
         JSONArray array = new JSONArray(text);
         if(array.length() > 0) {
            String channel = array.getJSONObject(0).getString("channel");
            Logger.logInfo("(SCAN) Channel name " + channel);
            QRCodeCaptureActivity.postOpenChannel(this.activity, channel);
            return;
         }
      } catch (Exception ignored) {
      }

      QRCodeCaptureActivity.postResultText(this.activity, AppGlobals.getDeviceInfo().formatName("qr_capture_unknown_qr_code"));
   }
}
