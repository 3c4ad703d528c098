/*
 * Parcelable creator that rebuilds LabeledModeControlledView.SavedState through its Parcel
 * constructor, and creates arrays of the requested size filled with nulls.
 */
package com.seldezo.ui.widget

import android.os.Parcel
import android.os.Parcelable

internal object SavedStateCreator : Parcelable.Creator<LabeledModeControlledView.SavedState> {
    override fun newArray(size: Int): Array<LabeledModeControlledView.SavedState?> {
        return arrayOfNulls(size)
    }

    override fun createFromParcel(parcel: Parcel): LabeledModeControlledView.SavedState {
        return LabeledModeControlledView.SavedState(parcel)
    }
}
