/*
 * Click handler that closes the text-entry panel without applying anything. It unchecks the
 * fragment's header text toggle, hides the given panel and the fragment's panel header, and
 * dismisses the soft keyboard.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class HideInputClickListener implements View.OnClickListener {
    final DecorateFragment fragment;
    private final View panel;
    private final InputMethodManager inputMethodManager;
    private final EditText editText;

    HideInputClickListener(DecorateFragment decorateFragment, View panelView, InputMethodManager manager, EditText text) {
        this.fragment = decorateFragment;
        this.panel = panelView;
        this.inputMethodManager = manager;
        this.editText = text;
    }

    public void onClick(View view) {
        this.fragment.headerText.setChecked(false);
        this.panel.setVisibility(View.GONE);
        this.fragment.panelHeader.setVisibility(View.GONE);
        // The edit text's window token identifies which window's keyboard to hide.
        this.inputMethodManager.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
    }
}
