/*
 * Parcelable creator that rebuilds ScrollViewEx.SavedState from a parcel and allocates null-filled
 * arrays of it; its private constructor blocks outside instantiation.
 */
package com.seldezo.ui

import android.os.Parcel
import android.os.Parcelable

private class SavedStateCreator private constructor(): Parcelable.Creator<ScrollViewEx.SavedState> {
    override fun createFromParcel(parcel: Parcel): ScrollViewEx.SavedState {
        return ScrollViewEx.SavedState(parcel)
    }

    override fun newArray(size: Int): Array<ScrollViewEx.SavedState?> {
        return arrayOfNulls(size)
    }
}
