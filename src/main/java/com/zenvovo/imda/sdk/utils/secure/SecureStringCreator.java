/*
 * Rebuilds SecureString instances from a Parcel and allocates SecureString arrays of the requested
 * size.
 */
package com.zenvovo.imda.sdk.utils.secure;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for SecureString.
 */
final class SecureStringCreator implements Parcelable.Creator {

  public Object createFromParcel(Parcel in) {
    return new SecureString(in, null);
  }

  public Object[] newArray(int size) {
    return new SecureString[size];
  }
}
