package com.fenvidor.media.gifmaker.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;

/**
 * Integer preference that adds one on every click and shows the count in mypreference_widget.
 */
public class MyPreference extends Preference
{
  // Stored value
  private int value;

  protected MyPreference()
  {
    super(null);
  }

  public MyPreference(Context context)
  {
    super(context);
  }

  public MyPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * Called when we're binding the view to the preference. Typically you'll
   * want to update the view to reflect the current value.
   */
  @Override
  protected void onBindView(View view)
  {
    super.onBindView(view);

    TextView textView = (TextView) view.findViewById(R.id.mypreference_widget);
    if (textView != null)
    {
      textView.setText(String.valueOf(value));
    }
  }

  /**
   * Called when the preference is clicked. We increase the value and persist
   * the new value.
   */
  @Override
  protected void onClick()
  {
    // No upper bound, so past Integer.MAX_VALUE the value wraps to Integer.MIN_VALUE.
    int newValue = value + 1;

    // Give the listener the chance to cancel our change
    if (callChangeListener(newValue))
    {
      value = newValue;

      // Persist the new value
      persistInt(value);

      // Notify to update the views based on the newly selected value
      notifyChanged();
    }
  }

  /**
   * Called after properties are read from the XML definition and used to set
   * up the default value for the preference.
   */
  @Override
  protected Object onGetDefaultValue(TypedArray a, int index)
  {
    // This is set in the XML via the android:defaultValue attribute
    return Integer.valueOf(a.getInteger(index, 0 // Hard-coded default if
    // not defined in XML
    ));
  }

  /**
   * Called when setting up the initial value of the preference. By this, we
   * mean we're initializing the internal members to match the current value.
   * If restorePersistedValue is true, we'll read the stored preference and
   * use that. Otherwise, we'll persist the default value we got from the
   * onGetDefaultValue() method.
   */
  @Override
  protected void onSetInitialValue(boolean restorePersistedValue,
      Object defaultValue)
  {
    // Falls back to the in-memory value when nothing is stored; that value is 0 on a fresh
    // instance.
    if (restorePersistedValue)
    {
      // Restore existing state
      value = this.getPersistedInt(value);
    } else
    {
      // Set default state from the XML attribute
      value = (Integer) defaultValue;
      persistInt(value);
    }
  }

  /**
   * Called when we're about to pause the activity that is hosting the
   * preference. This should save the state required to restore the instance.
   */
  @Override
  protected Parcelable onSaveInstanceState()
  {
    // Need to make sure we call the super() first, as this sets up the
    // default implementation which initializes the Preference
    Parcelable parcelable = super.onSaveInstanceState();

    // Return immediately if the Preference is marked as persistent
    if (this.isPersistent())
    {
      // A persistent preference is reloaded from storage, so only a non-persistent one carries its
      // value in the saved state.
      return parcelable;
    }

    final SavedState myState = new SavedState(parcelable);
    myState.value = value;
    return myState;
  }

  /**
   * Called when we're resetting a previously paused activity. You should
   * restore any previously saved state, if necessary.
   */
  @Override
  protected void onRestoreInstanceState(Parcelable state)
  {
    // Check whether the state was saved by onSaveInstanceState() above
    if (!state.getClass().equals(SavedState.class))
    {
      // Not our state, let the super class handle it
      super.onRestoreInstanceState(state);
      return;
    }

    // The exact class check above means this cast only sees our own state. The wrapped super state
    // is restored first.
    SavedState myState = (SavedState) state;
    super.onRestoreInstanceState(myState.getSuperState());
    value = myState.value;
    // Refreshes the bound view so it shows the restored value.
    notifyChanged();
  }

  /**
   * Carries the value across recreation. The int is written after the super state and must be read
   * back in the same order.
   */
  static class SavedState extends Preference.BaseSavedState
  {
    // Member that holds the setting's value
    int value;

    public SavedState(Parcel source)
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
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
    {

      @Override
      public SavedState createFromParcel(Parcel source)
      {
        return new SavedState(source);
      }

      @Override
      public SavedState[] newArray(int size)
      {
        return new SavedState[size];
      }
    };

  	/**
  	 * Used when saving. The caller fills in value afterwards.
  	 */
  	public SavedState(Parcelable superState) {
  		super(superState);
  	}
  
  }
}
