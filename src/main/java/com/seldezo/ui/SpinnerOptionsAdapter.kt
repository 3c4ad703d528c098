package com.seldezo.ui

import android.os.Parcel
import android.os.Parcelable
import android.view.View

/**
 * Saved view state of a spinner: whether its drop-down list was showing. Rebuilt from a parcel by
 * SpinnerOptionsCreator; writeToParcel and the Parcel constructor use the same field order.
 */
class SpinnerOptionsAdapter : View.BaseSavedState {
    var showDropdown = false

    constructor(superState: Parcelable?) : super(superState)

    constructor(parcel: Parcel) : super(parcel) {
        showDropdown = parcel.readByte().toInt() != 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeByte((if (showDropdown) 1 else 0).toByte())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpinnerOptionsAdapter> = SpinnerOptionsCreator
    }
}
