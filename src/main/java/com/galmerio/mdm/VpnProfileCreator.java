/*
 * Rebuilds VpnProfile instances from a Parcel and allocates VpnProfile arrays of the requested
 * size.
 */
package com.galmerio.mdm;

import android.os.Parcel;
import android.os.Parcelable;

final class VpnProfileCreator implements Parcelable.Creator {

  public Object createFromParcel(Parcel in) {
    return new VpnProfile(in, null);
  }

  public Object[] newArray(int size) {
    return new VpnProfile[size];
  }
}
