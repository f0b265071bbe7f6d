/*
 * A FrameLayout that keeps a checked flag and adds the platform checked state to its drawable
 * state while the flag is set, so state-based backgrounds can follow it.
 */
package com.fenvidor.media.gifmaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable {

    private static final int [] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
    
    private boolean checked;

    public CheckableFrameLayout(Context context) {
        // Passes a null attribute set, so no XML attributes apply.
        super(context, null);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }
    
    @Override
    public void setChecked(boolean checked) {
        // Refreshing only on a real change avoids rebuilding drawable state for repeated calls
        // with the same value.
        if( this.checked != checked ) {
            this.checked = checked;
            refreshDrawableState();
        }
    }
    
    @Override
    public void toggle() {
        setChecked(!checked);
    }
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the single checked state merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
