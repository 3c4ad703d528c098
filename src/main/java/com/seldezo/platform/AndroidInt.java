/*
 * Writes a Counter's count to an Android Parcel as one int, and the constructor reads that int
 * back, so both sides must keep this single-field layout.
 */
package com.seldezo.platform;

import android.os.Parcel;
import android.os.Parcelable;

import app.collections.Counter;

/**
 * Integer value that can be written to a parcel.
 */
public class AndroidInt extends Counter implements Parcelable {
	AndroidInt(Parcel in, AndroidIntCreator creator)
	{
		count = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(count);
	}

	public static final Parcelable.Creator CREATOR = new AndroidIntCreator();
}
