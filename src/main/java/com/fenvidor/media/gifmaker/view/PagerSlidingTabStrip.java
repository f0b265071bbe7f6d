package com.fenvidor.media.gifmaker.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the album screens: com.astuetz's PagerSlidingTabStrip (the AAR the pom
 * unpacks) under the name the layouts and activities use.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
