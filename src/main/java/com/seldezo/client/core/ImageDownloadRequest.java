/*
 * Downloads an image over TCP in up to two stages: a thumbnail (attempt 0) from the primary queue,
 * then the full image (attempt 1) from the fallback queue. Each queue holds one ServerAddress per
 * candidate and is consumed from the front. A connect, send or read error keeps the first error
 * message and queues the next candidate of the current stage. Received bytes go to the subclass's
 * handleResponseData, and an accepted thumbnail restarts the loop for the full image. isComplete
 * reports whether every enabled stage delivered data.
 */
package com.seldezo.client.core;

import android.os.SystemClock;

import app.collections.ItemList;
import app.collections.StringUtils;
import com.seldezo.client.core.AppLog;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.TimeUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Downloads an image thumbnail and/or the full image, trying each candidate server in turn.
 */
public abstract class ImageDownloadRequest extends RequestLoop {
   private ItemList primaryQueue;
   private ItemList fallbackQueue;
   private String messageId;
   /**
    * True when the message was received at most 600000 ms (ten minutes) before construction,
    * measured on the device time base.
    */
   private boolean recent;
   private boolean primarySent;
   private boolean secondarySent;
   private boolean primaryEnabled;
   private boolean fallbackEnabled;
   private String errorMessage;
   private long startTime;
   private boolean notFound;
   /**
    * 0 while fetching the thumbnail and 1 for the full image; it selects the command, the queue
    * and the timeout.
    */
   private int attempt;

   @Override
   protected Transport createConnection(Packet request) {
      return new TcpTransport();
   }

   @Override
   protected byte[] buildRequest(Packet request) {
      if (request != null) {
         Transport t = request.connection;
         if (t != null) {
            String id = this.messageId;
            // Example: attempt 1 for a recent message with id m1 builds
            // {"command":"download_image","id":"m1","wait":true}, while attempt 0 always sends
            // wait false.
            boolean secondary = this.attempt != 0;
            String command = secondary ? "download_image" : "download_image_thumb";
            StringBuilder sb = AppLog.newBuilder("{\"command\":\"");
            AppLog.appendParts(sb, command, "\",\"", "id", "\":");
            return MessageBuilder.buildExtendedPacket(false, StringUtils.toUtf8Bytes(sb.append(JSONObject.quote(id)).append(",\"").append("wait").append("\":").append(secondary && this.recent).append("}").toString()), this.hostName, t.getSessionId(), t.getToken(), true, this.accountName, null, null, null, null, null, null, false);
         }
      }

      return null;
   }

   @Override
   protected void onConnectError(Packet request) {
      // Only the first error message is kept, and each later failure still moves on to the next
      // candidate.
      if (MediaUtils.isEmpty(this.errorMessage)) {
         this.errorMessage = "connect error";
      }

      this.sendNextCandidate();
   }

   @Override
   protected void onResponse(Packet request) {
      ProtocolParser response = request.response;
      // Time since the current stage began, appended to any error message.
      int elapsed = (int)(TimeUtils.getElapsedMillis() - this.startTime);
      String error = null;
      if (response != null) {
         if (response.getType() == 0) {
            try {
               JSONObject json = new JSONObject(response.getLength());
               error = json.optString("error", "");
               // The server's "not found" answer is matched case-insensitively and exposed through
               // isNotFound.
               this.notFound = error.equalsIgnoreCase("not found");
            } catch (Throwable e) {
               error = "can't parse";
            }
         } else {
            byte[] data = response.getBody();
            if (data != null && data.length != 0) {
               if (this.attempt == 0) {
                  this.primarySent = true;
                  // Stops after the thumbnail when the handler rejects it or no full image is
                  // wanted. fallbackEnabled is cleared so that isComplete no longer waits for the
                  // full image.
                  if (!this.handleResponseData(false, data) || !this.fallbackEnabled) {
                     this.fallbackEnabled = false;
                     error = null;
                     return;
                  }

                  // The first stage succeeded; continue with the fallback queue.
                  this.startTime = SystemClock.elapsedRealtime();
                  ++this.attempt;
                  // When a full-image candidate is queued, done and finished are cleared so
                  // RequestLoop keeps running for the new packet; with no candidate the request
                  // simply ends.
                  if (this.requests == null || !this.sendNextCandidate()) {
                     error = null;
                     return;
                  }

                  this.done = false;
                  this.finished = false;
               } else {
                  this.secondarySent = true;
                  this.handleResponseData(true, data);
               }

               error = null;
            } else {
               error = "empty";
            }
         }
      }

      // Any JSON reply or empty body ends the request with an error such as "not found, 250 ms",
      // whereas a null response changes nothing.
      if (error != null) {
         this.done = true;
         this.setErrorIfEmpty("" + error + ", " + elapsed + " ms");
      }

   }

   @Override
   protected void onReadError(Packet request) {
      if (MediaUtils.isEmpty(this.errorMessage)) {
         this.errorMessage = "read error";
      }

      this.sendNextCandidate();
   }

   public abstract boolean handleResponseData(boolean fullImage, byte[] data);

   @Override
   protected void onSendError(Packet request) {
      if (MediaUtils.isEmpty(this.errorMessage)) {
         this.errorMessage = "send error";
      }

      this.sendNextCandidate();
   }

   @Override
   protected int timeoutMillis() {
      // Thumbnails get 30000 ms; the full image gets 120000 ms for a recent message and 60000 ms
      // otherwise.
      return this.attempt == 0 ? 30000 : (this.recent ? 120000 : 60000);
   }

   public String getErrorMessage() {
      return this.errorMessage;
   }

   public boolean isNotFound() {
      return this.notFound;
   }

   public boolean isComplete() {
      // A disabled stage counts as done. For example, a thumbnail-only request is complete once
      // primarySent is true.
      return (!this.primaryEnabled || this.primarySent) && (!this.fallbackEnabled || this.secondarySent);
   }

   public ImageDownloadRequest(ClientSession session, String[] candidates, String messageId, boolean primaryEnabled, boolean fallbackEnabled, long receivedAtMillis) {
      super(session, SecondaryEndpoint.getDefault());
      this.primaryQueue = new ObjectList();
      this.fallbackQueue = new ObjectList();
      this.messageId = messageId;
      this.primaryEnabled = primaryEnabled;
      this.fallbackEnabled = fallbackEnabled;
      // Without a thumbnail stage the request starts directly at the full image.
      this.attempt = primaryEnabled ? 0 : 1;
      this.startTime = TimeUtils.getElapsedMillis();
      this.recent = TimeUtils.getDeviceTimeBase() - receivedAtMillis <= 600000L;
      if (candidates != null) {
         ServerAddress base = session.getKeyStore().getDefaultAddress();
         int count = candidates.length;

         // Each candidate string becomes a separate ServerAddress in each enabled queue, taking
         // the secure flag and label of the key store's default address.
         for(int i = 0; i < count; ++i) {
            String c = candidates[i];
            if (primaryEnabled) {
               this.primaryQueue.add(new ServerAddress(c, base.isSecure(), base.getLabel()));
            }

            if (fallbackEnabled) {
               this.fallbackQueue.add(new ServerAddress(c, base.isSecure(), base.getLabel()));
            }
         }
      }

      // Queues the first candidate; if the chosen queue is empty, no packet is added.
      this.sendNextCandidate();
   }

   protected void setErrorIfEmpty(String value) {
      if (MediaUtils.isEmpty(this.errorMessage)) {
         this.errorMessage = value;
      }

   }

   /**
    * Returns false when there is no request list or the current stage's queue is empty; otherwise
    * it moves the head of that queue into a new Packet.
    */
   private boolean sendNextCandidate() {
      ArrayList rs = this.requests;
      if (rs == null) {
         return false;
      } else {
         ItemList queue = this.attempt == 0 ? this.primaryQueue : this.fallbackQueue;
         if (queue.empty()) {
            return false;
         } else {
            ServerAddress address = (ServerAddress) queue.get(0);
            rs.add(new Packet(address));
            queue.remove(0);
            return true;
         }
      }
   }
}
