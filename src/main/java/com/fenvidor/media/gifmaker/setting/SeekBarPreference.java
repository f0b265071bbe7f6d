/*
 * Implements an integer preference edited with a seek bar whose range, step, number format, unit
 * labels and direction come from XML attributes. The constructors read those attributes and create
 * one SeekBar that lives as long as the preference. Each time the row is bound, that same bar is
 * moved into the inflated layout's container, and the labels are refreshed from the stored value.
 * Dragging maps the bar position back to a value, snaps it to the interval, clamps it to the
 * limits, and persists it if the change listener accepts it. The stored value stays in raw units,
 * and unitScale only scales the displayed text.
 */
package com.fenvidor.media.gifmaker.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;

import java.util.Locale;

public class SeekBarPreference extends Preference implements
		OnSeekBarChangeListener {
	private final String logTag = "SeekBarPreference";

	// Namespace & Attribute names used for custom attributes
	private static final String customNS = "http://robobunny.com";

	// UI Elements

	private TextView valueView;

	// Values
	private int value;

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		readAttributes(attrs);
		seekBar = new SeekBar(context, attrs);
		// The bar runs from 0 to maxValue - minValue, so its progress is an offset rather than the
		// value: with min 10 and max 60 it has 50 steps.
		seekBar.setMax(maxValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
	}

	private void readAttributes(AttributeSet attrs) {
		// Read parameters from attributes
		maxValue = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "max", 100);
		minValue = attrs.getAttributeIntValue(customNS, "min", 0);
		format = getStringAttribute(attrs, customNS, "format", "");
		unitsLeft = getStringAttribute(attrs, customNS, "unitsLeft", "");
		String units = getStringAttribute(attrs, customNS, "units", "");
		// The right-hand label falls back to the units attribute, so either attribute can set it.
		unitsRight = getStringAttribute(attrs, customNS, "unitsRight", units);
		// A missing or non-numeric interval leaves the field at its initializer of 1.
		try {
			String newInterval = attrs
					.getAttributeValue(customNS, "interval");
			if (newInterval != null) {
				interval = Integer.parseInt(newInterval);
			}
		} catch (Exception e) {
			Log.e(logTag, "Invalid interval value", e);
		}
		unitScale = attrs.getAttributeFloatValue(customNS, "unitScale", 1);
		directionRight = attrs.getAttributeBooleanValue(customNS, "direction",
				true);
	}

	private String getStringAttribute(AttributeSet attrs, String namespace,
			String name, String defaultValue) {
		String value = attrs.getAttributeValue(namespace, name);
		if (value == null)
			value = defaultValue;
		return value;
	}

	/**
	 * These initializers run after the Preference constructor but before init, so readAttributes
	 * overwrites each of them except interval, which keeps 1 when unread, and seekBar, which init
	 * assigns.
	 */
	private int maxValue = 100;
	private int minValue = 0;
	private int interval = 1;
	private boolean directionRight = true;
	private float unitScale = 1;
	private String format = "";
	private String unitsLeft = "";
	private String unitsRight = "";
	private SeekBar seekBar;

	@Override
	protected View onCreateView(ViewGroup parent) {
		RelativeLayout layout = null;
		try {
			LayoutInflater mInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (RelativeLayout) mInflater.inflate(
					R.layout.pref_seek_bar, parent,
					false);
		} catch (Exception e) {
			Log.e(logTag, "Error creating seek bar preference", e);
		}
		return layout;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);

		// move my seekbar to within my layout
		try {
			ViewParent oldContainer = seekBar.getParent();
			ViewGroup newContainer = (ViewGroup) view
					.findViewById(R.id.seekBarPrefBarContainer);
			// The same SeekBar is reused across bindings, and a view can have only one parent, so
			// it must leave its old container before it is added here.
			if (oldContainer != newContainer) {
				// remove the seekbar from the old view
				if (oldContainer != null) {
					((ViewGroup) oldContainer).removeView(seekBar);
				}
				// remove the existing seekbar (there may not be one) and add
				// mine
				newContainer.removeAllViews();
				newContainer.addView(seekBar, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		} catch (Exception ex) {
			Log.e(logTag, "Error binding view: " + ex.toString());
		}

		updateView(view);
	}

	/**
	 * Update a SeekBarPreference view with our current state
	 * 
	 * @param view
	 */
	protected void updateView(View view) {

		try {
			RelativeLayout layout = (RelativeLayout) view;

			valueView = (TextView) layout.findViewById(R.id.seekBarPrefValue);
			// valueView is cached here because onProgressChanged writes to it, so a bind must
			// happen before the bar is dragged.
			valueView.setText(String.format(Locale.getDefault(), format, value
					* unitScale));
			valueView.setMinimumWidth(30);

			// Example with min 10, max 60 and value 25: the normal direction gives progress 15,
			// and the reversed direction gives 60 - 25 = 35.
			int seekBarValue = directionRight ? value - minValue : maxValue
					- value;
			seekBar.setProgress(seekBarValue);

			TextView unitsRightView = (TextView) layout
					.findViewById(R.id.seekBarPrefUnitsRight);
			unitsRightView.setText(unitsRight);

			TextView unitsLeftView = (TextView) layout
					.findViewById(R.id.seekBarPrefUnitsLeft);
			unitsLeftView.setText(unitsLeft);
		} catch (Exception e) {
			Log.e(logTag, "Error updating seek bar preference", e);
		}
	}

	/**
	 * Example with min 0, max 100, interval 5 and the bar at 42: 42 is not a multiple of 5, and 42
	 * / 5 = 8.4 rounds to 8, giving 40. Reversed, the value is 100 - 42 = 58, and 11.6 rounds to
	 * 12, giving 60.
	 */
	@Override
	public void onProgressChanged(SeekBar seek, int newValue,
			boolean fromTouch) {
		// map the seek bar position to a value
		int progress = directionRight ? newValue + minValue : maxValue
				- newValue;
		// round to the nearest interval, then clamp to the limits
		if (interval != 1 && progress % interval != 0)
			progress = Math.round(((float) progress) / interval) * interval;
		// Snapping can step past a limit. With max 98 and interval 5, a value of 98 rounds 19.6 up
		// to 20, giving 100, which is clamped back to 98.
		if (progress > maxValue)
			progress = maxValue;
		else if (progress < minValue)
			progress = minValue;

		// notify change listener of the new value
		if (!callChangeListener(progress)) {
			// change rejected, revert to the previous value
			seek.setProgress(directionRight ? value - minValue : maxValue
					- value);
		} else {
			value = progress;
			valueView.setText(String.format(Locale.getDefault(), format, value
					* unitScale));
			// Accepted values are persisted on every drag step, while notifyChanged waits until
			// the touch ends.
			persistInt(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// 50 is used when the default-value attribute gives no integer.
		return a.getInt(index, 50);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		if (restorePersistedValue) {
			// The persisted value falls back to the current field, which is still 0 unless
			// something has set it earlier.
			this.value = this.getPersistedInt(value);
		} else {
			// A default that is not an Integer is logged, and 0 is persisted in its place.
			int temp = 0;
			try {
				temp = (Integer) defaultValue;
			} catch (Exception ex) {
				Log.e(logTag, "Invalid default value: "
						+ defaultValue.toString());
			}
			this.persistInt(temp);
			this.value = temp;
		}
	}
}
