/*
 * Carries a VPN profile across a Parcel, including server, credentials, certificate and key
 * material, proxy fields and connection settings. The package-private constructor reads the fields
 * in exactly the order writeToParcel writes them. CREATOR routes unparcelling through
 * VpnProfileCreator. Any new field must therefore be added at the same position in both methods,
 * or every later field reads the wrong bytes.
 */
package com.galmerio.mdm;

import android.os.Parcel;
import android.os.Parcelable;

public class VpnProfile implements Parcelable {

  /**
   * Android looks up this field by name when unparcelling.
   */
  public static final Parcelable.Creator CREATOR =
      new VpnProfileCreator();

  /**
   * The Parcel constructor assigns every field below, replacing these initial values.
   */
  private String server;
  private String username;
  private String password;
  private String domain;
  private String realm;
  private int type = 0;
  private String group;
  private String identifier;
  private String alias;
  private boolean enabled = true;
  private String certificate;
  private String key;
  private String caCertificate;
  private String proxyHost;
  private String proxyUser;
  private String profileName;
  private int mode = 0;
  private byte[] certData;
  private String certPassword;
  private byte[] keyData;
  private String keyPassword;
  private int level = 0;
  private int version = 1;
  private int flags = 0;
  private boolean defaultRoute = true;
  private boolean compression = false;
  private int timeout = 0;
  private int retries = 4;
  private int idleTimeout = 0;

  VpnProfile(Parcel in, VpnProfile c)
  {
    server = in.readString();
    username = in.readString();
    password = in.readString();
    domain = in.readString();
    realm = in.readString();
    type = in.readInt();
    group = in.readString();
    identifier = in.readString();
    alias = in.readString();
    // Booleans travel as a single byte; only 1 reads back as true, matching the 1 or 0 written.
    enabled = in.readByte() == 1;
    certificate = in.readString();
    key = in.readString();
    caCertificate = in.readString();
    proxyHost = in.readString();
    proxyUser = in.readString();
    profileName = in.readString();
    mode = in.readInt();
    // createByteArray pairs with writeByteArray, so a null array round-trips as null.
    certData = in.createByteArray();
    certPassword = in.readString();
    keyData  = in.createByteArray();
    keyPassword = in.readString();
    level = in.readInt();
    version = in.readInt();
    flags = in.readInt();
    defaultRoute = in.readByte() == 1;
    compression = in.readByte() == 1;
    timeout = in.readInt();
    retries = in.readInt();
    idleTimeout = in.readInt();
  }

  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(server);
    dest.writeString(username);
    dest.writeString(password);
    dest.writeString(domain);
    dest.writeString(realm);
    dest.writeInt(type);
    dest.writeString(group);
    dest.writeString(identifier);
    dest.writeString(alias);
    dest.writeByte((byte)(enabled ? 1 : 0));
    dest.writeString(certificate);
    dest.writeString(key);
    dest.writeString(caCertificate);
    dest.writeString(proxyHost);
    dest.writeString(proxyUser);
    dest.writeString(profileName);
    dest.writeInt(mode);
    dest.writeByteArray(certData);
    dest.writeString(certPassword);
    dest.writeByteArray(keyData);
    dest.writeString(keyPassword);
    dest.writeInt(level);
    dest.writeInt(version);
    // this.flags selects the profile's field; the parameter of the same name holds the parcel
    // write flags.
    dest.writeInt(this.flags);
    dest.writeByte((byte)(defaultRoute ? 1 : 0));
    dest.writeByte((byte)(compression ? 1 : 0));
    dest.writeInt(timeout);
    dest.writeInt(retries);
    dest.writeInt(idleTimeout);
  }
}
