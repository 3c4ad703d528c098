/*
 * Parcelable creator that rebuilds a SpinnerOptionsAdapter from a parcel; newArray returns an
 * array filled with nulls.
 */
package com.seldezo.ui

import android.os.Parcel
import android.os.Parcelable

object SpinnerOptionsCreator : Parcelable.Creator<SpinnerOptionsAdapter> {
    override fun createFromParcel(inputParcel: Parcel) = SpinnerOptionsAdapter(inputParcel)
    override fun newArray(size: Int) = arrayOfNulls<SpinnerOptionsAdapter>(size)
}
