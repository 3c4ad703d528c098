/*
 * Requests one page of a server-side user list and turns the JSON reply into NoticeEntry items.
 * listType picks both the command and the reply keys: 1 blocked, 2 trusted, 5 muted, 6 channel
 * alert subscribers. Type 6 uses createParser(0) with a targetless packet and is signed or
 * encrypted through the key store. The other types go over TCP to a copy of the network config's
 * primary address and rely on either a secure target or the shared verifier. On success loaded is
 * set and the users and resultCount are readable; otherwise error holds the reason.
 */
package com.seldezo.client.core;

import app.codec.Verifier;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.transport.MessageBuilder;
import app.transport.ProtocolParser;
import app.transport.ServerAddress;
import app.transport.TcpTransport;
import app.transport.Transport;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a user list (blocked, trusted, muted or channel alert subscribers) from the server
 * and parses the returned JSON array into an {@link ItemList}.
 */
public class UserListRequest extends RequestLoop {
  private ItemList users;
  private int listType;
  private String name;
  private int offset;
  private int limit;
  private String filter;
  private String error;
  private boolean loaded;
  /**
   * Total reported by the server, reduced for dropped entries; -1 when the reply lacked the total.
   */
  private int resultCount;

  @Override
  protected Transport createConnection(Packet request) {
    return this.listType == 6 ? this.createParser(0) : new TcpTransport();
  }

  @Override
  protected byte[] buildRequest(Packet request) {
    if (request != null) {
      Transport connection = request.connection;
      if (connection != null) {
        if (this.listType == 6) {
          // A known public key lets the subscriber request be signed; otherwise the key store's
          // verifier must encrypt it.
          if ((this.client.getKeyStore().getPublicKey() != null)) {
            return MessageBuilder.buildSignedPacket(false, buildCommand(this.listType, this.name, this.offset, this.limit, this.filter), this.hostName, connection.getSessionId(), connection.getToken(), this.accountName, null, null, null, null, null, true);
          }

          Verifier verifier = this.client.getKeyStore().getVerifier();
          if (verifier != null) {
            return MessageBuilder.buildPacket(false, buildCommand(this.listType, this.name, this.offset, this.limit, this.filter), this.hostName, connection.getSessionId(), connection.getToken(), this.accountName, null, null, null, null, verifier, true);
          }

          this.error = "public key is unknown";
        } else {
          // A secure target needs no verifier; an insecure one needs the shared verifier, or
          // nothing is sent.
          if (request.target.isSecure()) {
            return MessageBuilder.buildPacket(true, buildCommand(this.listType, this.name, this.offset, this.limit, this.filter), this.hostName, connection.getSessionId(), connection.getToken(), this.accountName, null, null, null, null, null, true);
          }

          Verifier verifier = this.client.getSharedVerifier();
          if (verifier != null) {
            return MessageBuilder.buildPacket(true, buildCommand(this.listType, this.name, this.offset, this.limit, this.filter), this.hostName, connection.getSessionId(), connection.getToken(), this.accountName, null, null, null, null, verifier, true);
          }

          this.error = "public key is unknown";
        }
      } else {
        this.error = "can't connect";
      }
    }

    // A null packet is reported here as "unknown error"; each other null return above has already
    // set a more specific message.
    if (request == null) {
      this.error = "unknown error";
    }
    return null;
  }

  @Override
  protected void onResponse(Packet request) {
    // finished is set before parsing, so it holds on every outcome. A non-JSON or missing reply
    // sets no error and leaves loaded false.
    this.finished = true;
    ProtocolParser parser = request.response;
    if (parser != null && parser.getType() == 0) {
      try {
        JSONObject json = new JSONObject(parser.getLength());
        String error = json.optString("error", "");
        if (error.length() != 0) {
          this.error = error;
          return;
        }

        // Starts at -1 so that an unknown listType, which leaves array null, ends as "invalid
        // response".
        this.resultCount = -1;
        JSONArray array = null;
        switch (this.listType) {
          case 1:
            this.resultCount = json.optInt("users_blocked", -1);
            array = json.optJSONArray("blocked");
            break;
          case 2:
            this.resultCount = json.optInt("trusted_users", -1);
            array = json.optJSONArray("trusted");
            break;
          case 5:
            this.resultCount = json.optInt("users_muted", -1);
            array = json.optJSONArray("muted");
            break;
          case 6:
            this.resultCount = json.optInt("total", -1);
            array = json.optJSONArray("users");
        }

        if (this.resultCount >= 0 && array != null) {
          long time = TimeUtils.getDeviceTimeBase();
          this.users = new ObjectList();

          for (int i = 0; i < array.length(); ++i) {
            Object item = array.opt(i);
            NoticeEntry notice = NoticeEntry.parse(item, this.listType);
            if (notice != null) {
              // Entries that have already expired are dropped from the list and the total.
              long date = notice.getDuration();
              // An entry whose duration is positive but earlier than now has expired, and
              // durations below 1 are kept. Example: a total of 10 with 3 entries, one of them
              // expired, gives resultCount 9 and 2 users.
              if (date >= 1L && date < time) {
                --this.resultCount;
              } else {
                this.users.add(notice);
              }
            }
          }

          this.loaded = true;
          // The count never falls below the number of entries kept; for example, a total of 0 with
          // 2 kept entries becomes 2.
          if (this.users.size() > this.resultCount) {
            this.resultCount = this.users.size();
          }

          return;
        }

        this.error = "invalid response";
      } catch (Throwable e) {
        this.error = "can't parse response";
      }
    }

  }

  @Override
  protected void onReadError(Packet request) {
    this.error = "read error";
    // Read and send errors both mark the loop done. The send path calls RequestLoop before setting
    // its own state, and the read path calls it after.
    this.done = true;
    super.onReadError(request);
  }

  @Override
  protected void onSendError(Packet request) {
    super.onSendError(request);
    this.error = "send error";
    this.done = true;
  }

  @Override
  protected int timeoutMillis() {
    return 5000;
  }

  /**
   * Example: type 5, name bob, offset 0, limit 20 and filter x give
   * {"command":"get_muted_ex","name":"bob","limit":20,"filter":"x","f":1}. An unknown type leaves
   * the command value empty.
   */
  private static byte[] buildCommand(int listType, String name, int offset, int limit, String filter) {
    StringBuffer sb = new StringBuffer();
    sb.append("{\"");
    sb.append("command");
    sb.append("\":\"");
    switch (listType) {
      case 1:
        sb.append("get_blocked_ex");
        break;
      case 2:
        sb.append("get_trusted_ex");
        break;
      case 5:
        sb.append("get_muted_ex");
        break;
      case 6:
        sb.append("get_channel_alert_subscribers");
    }

    sb.append("\",\"");
    sb.append("name");
    sb.append("\":");
    sb.append(JSONObject.quote(name));
    if (offset > 0) {
      sb.append(",\"");
      sb.append("offset");
      sb.append("\":");
      sb.append(offset);
    }

    if (limit > 0) {
      sb.append(",\"");
      sb.append("limit");
      sb.append("\":");
      sb.append(limit);
    }

    if (!MediaUtils.isEmpty(filter)) {
      sb.append(",\"");
      sb.append("filter");
      sb.append("\":");
      sb.append(JSONObject.quote(filter));
      sb.append(",\"");
      sb.append("f");
      sb.append("\":1");
    }

    sb.append("}");
    return StringUtils.toUtf8Bytes(sb.toString());
  }

  public boolean isLoaded() {
    return this.loaded;
  }

  public int getResultCount() {
    return this.resultCount;
  }

  public ItemList getUsers() {
    return this.users;
  }

  public String getError() {
    return this.error;
  }

  public int getUserCount() {
    // Returns 0 before any list has been parsed.
    return this.users != null ? this.users.size() : 0;
  }

  public UserListRequest(ClientSession session, int listType, String name, int offset, int limit, String filter) {
    super(session);
    this.listType = listType;
    this.name = name;
    this.offset = offset;
    this.limit = limit;
    this.filter = filter;
    // For list types other than 6, no packet is queued when there is no primary address.
    if (listType == 6) {
      this.requests.add(new Packet());
    } else {
      ServerAddress primary = this.client.getNetworkConfig().getPrimaryAddress();
      if (primary != null) {
        this.requests.add(new Packet(new ServerAddress(primary)));
      }
    }

  }
}
