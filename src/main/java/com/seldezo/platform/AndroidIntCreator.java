/*
 * Rebuilds AndroidInt objects from a Parcel and allocates typed AndroidInt arrays for Android's
 * Parcelable framework.
 */
package com.seldezo.platform;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for AndroidInt.
 */
final class AndroidIntCreator implements Parcelable.Creator {
	public Object createFromParcel(Parcel in) {
		return new AndroidInt(in, null);
	}

	public Object[] newArray(int size) {
		return new AndroidInt[size];
	}
}
