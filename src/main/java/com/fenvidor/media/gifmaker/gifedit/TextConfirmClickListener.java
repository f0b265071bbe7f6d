/*
 * Applies the text panel when it is confirmed. It closes the panel and header, creates a new text
 * item or reuses the one passed in, and copies in non-empty text. It then refreshes the item view,
 * hides the keyboard and finally applies the item to frames according to the checked radio button.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.gifedit.info.GifTextItem;

class TextConfirmClickListener implements View.OnClickListener {
    final DecorateFragment fragment;
    private final View panel;
    private final EditText editText;
    private final GifTextItem textItem;
    private final Switch groupSwitch;
    private final InputMethodManager inputMethodManager;
    private final RadioGroup alignGroup;

    TextConfirmClickListener(DecorateFragment decorateFragment, View panelView, EditText text, GifTextItem item, Switch groupSwitchView, InputMethodManager manager, RadioGroup group) {
        this.fragment = decorateFragment;
        this.panel = panelView;
        this.editText = text;
        this.textItem = item;
        this.groupSwitch = groupSwitchView;
        this.inputMethodManager = manager;
        this.alignGroup = group;
    }

    public void onClick(View view) {
        this.fragment.headerText.setChecked(false);
        this.panel.setVisibility(View.GONE);
        this.fragment.panelHeader.setVisibility(View.GONE);
        String text = this.editText.getText().toString();
        // When no item was passed in, a new one is built, added to the end of the fragment's text
        // items and made current with a fresh view.
        if (this.textItem == null) {
            // new item id follows the last existing one
            int id;
            // An empty list starts at 0. If the last item has id 4, the new one gets 5, even when
            // lower ids are free.
            if (this.fragment.textItems.size() == 0)
                id = 0;
            else
                id = 1 + ((GifTextItem) this.fragment.textItems.get(-1 + this.fragment.textItems.size())).id;
            int textColor = AppHelper.getDecoTextColor(this.fragment.getActivity());
            String fontPath = null;
            if (this.fragment.defaultFont != null)
                fontPath = this.fragment.defaultFont.fontPath;
            boolean grouped = this.groupSwitch.isChecked();
            // An ungrouped item uses its own id as its group id, while a grouped one keeps -1.
            int groupId = -1;
            if (!grouped) groupId = id;
            GifTextItem newItem = new GifTextItem(id, groupId, 10, textColor, fontPath);
            this.fragment.textItems.add(newItem);
            this.fragment.currentItem = newItem;
            this.fragment.currentItem.bGrouped = this.groupSwitch.isChecked();
            this.fragment.currentItemView = this.fragment.createItemView(newItem);
        } else {
            this.fragment.currentItem = this.textItem;
        }
        // Empty input leaves the item's text unchanged and adds nothing to the recent texts list.
        if (!TextUtils.isEmpty(text)) {
            this.fragment.currentItem.text = text;
            AppHelper.addLastText(this.fragment.getActivity(), text);
        }
        this.fragment.refreshItemView(false);
        this.inputMethodManager.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);

        // RadioGroup returns -1 when no button is checked. The id is passed to applyToFrames
        // together with the current item and the current frame index.
        int checkId = alignGroup.getCheckedRadioButtonId();

        this.fragment.applyToFrames(checkId, this.fragment.currentItem, this.fragment.currentFrameIndex);
    }
}
