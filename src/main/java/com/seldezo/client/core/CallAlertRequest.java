/*
 * Sends one encrypted channel alert to every member address of a channel and records the server's
 * reply. The constructor builds a single JSON payload and queues one Packet per non-null member
 * address. For each packet, buildRequest wraps that shared payload with the channel's group
 * verifier and the packet's session and token, and onResponse parses the JSON reply. The reply
 * fields are shared, so later replies overwrite them, while sent stays true once any member
 * accepted the alert. Every kind of failure is logged with the packet's target.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.ItemList;
import app.contacts.Channel;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import com.seldezo.client.core.AppLog;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.Transport;

import com.seldezo.platform.MediaUtils;

import org.json.JSONObject;

public class CallAlertRequest extends RequestLoop {
   /**
    * The same object is used as the ContactItem whose group verifier encrypts each packet.
    */
   private Channel channel;
   private Labeled author;
   /**
    * JSON payload built once in the constructor and sent unchanged to every member.
    */
   private byte[] payload;
   /**
    * Holds the outcome of the latest failure or reply, and is empty after a successful reply.
    */
   private String errorMessage;
   private String vid;
   private int recipients;
   private long requestId;
   /**
    * Set on the first successful reply and never cleared.
    */
   private boolean sent;

   @Override
   protected Transport createConnection(Packet request) {
      return this.createParser(1);
   }

   @Override
   protected byte[] buildRequest(Packet request) {
      // Returns null, so nothing is sent, when the packet, its connection or the channel is
      // missing, or when the channel has no group verifier; only that last case is logged.
      if (request != null) {
         Transport t = request.connection;
         ContactItem contact = this.channel;
         if (t != null && contact != null) {
            Verifier v = contact.getGroupInfo();
            if (v != null) {
               return MessageBuilder.buildPacket(false, this.payload, this.hostName, t.getSessionId(), t.getToken(), this.accountName, this.client.getLocalKey(), null, null, null, v, false);
            }

            AppLog.logTarget(new StringBuilder().append("Failed to send call alert to ").append(contact).append(" ("), request.target, ", no public key)");
         }
      }

      return null;
   }

   @Override
   protected void onResponse(Packet request) {
      ProtocolParser response = request.response;
      boolean ok = false;
      // Type 0 marks a JSON reply; any other type, or no reply at all, counts as a failure.
      if (response != null && response.getType() == 0) {
         try {
            JSONObject json = new JSONObject(response.getLength());
            this.errorMessage = json.optString("error", "");
            // An absent or empty error field means success; vid, recipients and rid then fall back
            // to the org.json defaults (empty string, 0, 0) when missing.
            if (this.errorMessage.length() == 0) {
               ok = true;
               this.vid = json.optString("vid");
               this.recipients = json.optInt("recipients");
               this.requestId = json.optLong("rid");
               ok = true;
            }
         } catch (Throwable e) {
            this.errorMessage = "can't parse";
         }
      } else {
         this.errorMessage = "unrecognized content";
      }

      if (ok) {
         this.sent = true;
         AppLog.logTarget(AppLog.newBuilder("Sent call alert to ").append(this.channel).append(" ("), request.target, ")");
      } else {
         Logger.logInfo(AppLog.newBuilder("Failed to send call alert to ").append(this.channel).append(" (").append(request.target).append(", error: ").append(this.errorMessage).append(")").toString());
      }

   }

   @Override
   protected void onReadError(Packet request) {
      // Both error hooks record the kind of failure and log it before handing over to RequestLoop.
      this.errorMessage = "read error";
      AppLog.logTarget(AppLog.newBuilder("Failed to send call alert to ").append(this.channel).append(" ("), request.target, ", read error)");
      super.onReadError(request);
   }

   @Override
   protected void onSendError(Packet request) {
      this.errorMessage = "send error";
      AppLog.logTarget(AppLog.newBuilder("Failed to send call alert to ").append(this.channel).append(" ("), request.target, ", send error)");
      super.onSendError(request);
   }

   @Override
   protected int timeoutMillis() {
      // The loop is given a 5000 ms timeout.
      return 5000;
   }

   public String getErrorMessage() {
      return this.errorMessage;
   }

   public int getRecipients() {
      return this.recipients;
   }

   public long getRequestId() {
      return this.requestId;
   }

   public String getVid() {
      return this.vid;
   }

   public boolean isSent() {
      return this.sent;
   }

   /**
    * priority is written unchanged as level, vid becomes emergency_id when not empty, and author
    * supplies author_full_name only when the contact list is extended.
    */
   public CallAlertRequest(ClientSession session, Channel channel, String message, int priority, String vid, Labeled author) {
      super(session);
      this.channel = channel;
      this.author = author;
      if (channel != null) {
         StringBuilder logFragment = AppLog.newBuilder(" [");
         ItemList members = channel.getMembers();
         int memberCount = 0;
         if (members != null && members.size() > 0) {
            // Each non-null member becomes its own Packet, and memberCount counts only those, so
            // null entries get neither a packet nor a separator. Example: members [a, null, b]
            // give packets for a and b and the fragment " [UDP a, UDP b]".
            for(int i = 0; i < members.size(); ++i) {
               ServerAddress address = (ServerAddress)members.get(i);
               if (address != null) {
                  Packet packet = new Packet();
                  packet.target = address;
                  this.requests.add(packet);
                  ++memberCount;
                  if (memberCount > 1) {
                     logFragment.append(", ");
                  }

                  logFragment.append("UDP ");
                  logFragment.append(packet.target);
               }
            }
         }

         logFragment.append("]");
         // With no reachable member only a warning is logged, but the payload is still built.
         if (memberCount > 0) {
            Logger.logInfo("Sending encrypted alert to " + channel + logFragment);
         } else {
            Logger.logWarning("Can't send alert to offline " + channel);
         }

         byte[] bytes = null;
         if (channel != null) {
            // Example: message hi with priority 2 and no vid gives
            // {"command":"channel_alert","message":"hi","level":2}, and the fields below are
            // appended only when their conditions hold.
            StringBuilder sb = AppLog.newBuilderOf("{\"", "command", "\":\"", "channel_alert", "\",\"");
            sb.append("message");
            sb.append("\":");
            sb.append(JSONObject.quote(message));
            sb.append(",\"");
            sb.append("level");
            sb.append("\":");
            sb.append(priority);
            if (!MediaUtils.isEmpty(vid)) {
               sb.append(",\"");
               sb.append("emergency_id");
               sb.append("\":");
               sb.append(JSONObject.quote(vid));
            }

            ContactList acs = this.client.getContactList();
            // Company branding is added only for channels with settings. The name falls back from
            // the contact list to the account contacts, and a null name or logo is sent as an
            // empty string.
            if (channel.getSettings() != null) {
               String companyName = acs.getCompanyName();
               if (MediaUtils.isEmpty(companyName)) {
                  companyName = this.client.getAccountContacts().getCompanyName();
               }

               AppLog.appendStrings(sb, ",\"", "company_name", "\":");
               sb.append(JSONObject.quote(companyName == null ? "" : companyName));
               sb.append(",\"");
               sb.append("company_logo");
               sb.append("\":");
               String companyLogo = acs.getCompanyLogo();
               sb.append(JSONObject.quote(companyLogo != null ? companyLogo : ""));
            }

            if (acs.isExtended()) {
               AppLog.appendStrings(sb, ",\"", "author_full_name", "\":");
               sb.append(JSONObject.quote(this.author.getLabel()));
            }

            // Closes the JSON object and converts it to the byte payload.
            bytes = AppLog.toBytes(sb, "}");
         }

         this.payload = bytes;
      }

   }
}
