/*
 * Ties the soft keyboard to system UI visibility. When the visibility value is 0, the keyboard is
 * requested for the edit text; any other value hides it.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final DecorateFragment fragment;
    private final EditText editText;
    private final InputMethodManager inputMethodManager;

    SystemUiVisibilityListener(DecorateFragment decorateFragment, InputMethodManager manager, EditText text) {
        this.fragment = decorateFragment;
        this.inputMethodManager = manager;
        this.editText = text;
    }

    public void onSystemUiVisibilityChange(int visibility) {
        if (visibility == 0) {
            // Returns early so that the hide call below runs only for non-zero values.
            this.inputMethodManager.showSoftInput(this.editText, 1);
            return;
        }
        this.inputMethodManager.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
    }
}
