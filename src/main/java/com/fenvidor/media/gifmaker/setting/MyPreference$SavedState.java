package com.fenvidor.media.gifmaker.setting;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * Carries the value across recreation. The int is written after the super state and must be read
 * back in the same order.
 */
class MyPreference$SavedState extends Preference.BaseSavedState
{
  // Member that holds the setting's value
  int value;

  public MyPreference$SavedState(Parcel source)
  {
    super(source);
    // Get the current preference's value
    value = source.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    super.writeToParcel(dest, flags);
    // Write the preference's value
    dest.writeInt(value);
  }

  // Standard creator object using an instance of this class
  public static final Parcelable.Creator<MyPreference$SavedState> CREATOR = new Parcelable.Creator<MyPreference$SavedState>()
  {

    @Override
    public MyPreference$SavedState createFromParcel(Parcel source)
    {
      return new MyPreference$SavedState(source);
    }

    @Override
    public MyPreference$SavedState[] newArray(int size)
    {
      return new MyPreference$SavedState[size];
    }
  };

	/**
	 * Used when saving. The caller fills in value afterwards.
	 */
	public MyPreference$SavedState(Parcelable superState) {
		super(superState);
	}
  
}
