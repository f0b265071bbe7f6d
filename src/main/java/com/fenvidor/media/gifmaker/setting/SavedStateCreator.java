package com.fenvidor.media.gifmaker.setting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds MyPreference.SavedState from a parcel; the untyped interface
 * methods delegate to typed helpers, and newArray returns an array of the requested size with null
 * slots.
 */
class SavedStateCreator implements Parcelable.Creator {

    public MyPreference.SavedState createSavedState(Parcel source) {
        return new MyPreference.SavedState(source);
    }

    public MyPreference.SavedState[] newSavedStateArray(int size) {
        return new MyPreference.SavedState[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createSavedState(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newSavedStateArray(size);
    }
}
