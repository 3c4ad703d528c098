/*
 * Parcelable creator callbacks that rebuild a ViewPagerVertical.SavedState from a parcel, using
 * the supplied class loader, and allocate arrays of it.
 */
package com.seldezo.ui.viewpager;

import android.os.Parcel;

import androidx.core.os.ParcelableCompatCreatorCallbacks;

final class SavedStateCreator
        implements ParcelableCompatCreatorCallbacks<ViewPagerVertical.SavedState> {

    @Override
    public ViewPagerVertical.SavedState createFromParcel(Parcel in, ClassLoader loader) {
        return new ViewPagerVertical.SavedState(in, loader);
    }

    @Override
    public ViewPagerVertical.SavedState[] newArray(int size) {
        return new ViewPagerVertical.SavedState[size];
    }

}
