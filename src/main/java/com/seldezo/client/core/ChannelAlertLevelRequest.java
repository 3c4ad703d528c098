/*
 * Asks the server for a channel's current alert level with a single get_channel_alert command and
 * checks the reply. The command carries the channel's raw name. It is signed when the key store is
 * secure, and otherwise encrypted with the key store's verifier. Every failure path goes through
 * setError, so the first error wins and later ones are neither stored nor logged. Callers should
 * check isLevelReceived before trusting getLevel, because an invalid reply can leave an
 * out-of-range value in level.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.StringUtils;
import app.contacts.Channel;
import com.seldezo.client.core.AppLog;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.Transport;

import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;

public class ChannelAlertLevelRequest extends RequestLoop {
   private Channel channel;
   private int level;
   private String errorMessage;
   private boolean levelReceived;

   // Only the first error is kept and logged.
   private void setError(String error) {
      if (this.errorMessage == null) {
         this.errorMessage = error;
         Logger.logWarning(AppLog.newBuilder("Failed to get ").append(this.channel).append(" alert level (").append(error).append(")").toString());
      }

   }

   private byte[] buildCommand() {
      // Example: a channel whose raw name is ops yields
      // {"command":"get_channel_alert","name":"ops"}.
      return StringUtils.toUtf8Bytes(AppLog.newBuilder("{\"command\":\"get_channel_alert\",\"name\":").append(JSONObject.quote(this.channel.getRawName())).append("}").toString());
   }

   @Override
   protected Transport createConnection(Packet request) {
      return this.createParser(0);
   }

   @Override
   protected byte[] buildRequest(Packet request) {
      if (request == null) {
         this.setError("can't create packet");
         return null;
      } else {
         Transport t = request.connection;
         if (t == null) {
            this.setError("can't create connection");
            return null;
         } else if (this.client.getKeyStore().isSecure()) {
            return MessageBuilder.buildSignedPacket(false, this.buildCommand(), this.hostName, t.getSessionId(), t.getToken(), this.accountName, null, null, null, null, null, false);
         } else {
            Verifier v = this.client.getKeyStore().getVerifier();
            if (v != null) {
               return MessageBuilder.buildPacket(false, this.buildCommand(), this.hostName, t.getSessionId(), t.getToken(), this.accountName, null, null, null, null, v, false);
            } else {
               this.setError("can't encrypt data");
               return null;
            }
         }
      }
   }

   @Override
   protected void onResponse(Packet request) {
      ProtocolParser response = request.response;
      if (response != null && response.getType() == 0) {
         try {
            JSONObject json = new JSONObject(response.getLength());
            String error = json.optString("error", "");
            if (!MediaUtils.isEmpty(error)) {
               this.setError(error);
            } else {
               this.level = json.optInt("level", -1);
               // Only levels 0 to 3 are accepted. A missing level reads as -1 and is reported as
               // "invalid level -1", and the rejected value stays in level.
               if (this.level != 0 && this.level != 3 && this.level != 1 && this.level != 2) {
                  this.setError("invalid level " + this.level);
               } else {
                  this.levelReceived = true;
               }
            }
         } catch (Throwable e) {
            this.setError("invalid json");
         }
      } else {
         this.setError("invalid response");
      }

   }

   @Override
   protected void onReadError(Packet request) {
      this.setError("read error");
      super.onReadError(request);
   }

   @Override
   protected void onSendError(Packet request) {
      this.setError("send error");
      super.onSendError(request);
   }

   @Override
   protected int timeoutMillis() {
      return 5000;
   }

   public int getLevel() {
      return this.level;
   }

   public boolean isLevelReceived() {
      return this.levelReceived;
   }

   public ChannelAlertLevelRequest(ClientSession session, Channel channel) {
      super(session);
      this.level = -1;
      this.channel = channel;
      // One Packet with no target is queued, and its connection comes from createParser(0).
      this.requests.add(new Packet());
   }
}
