/*
 * Handles the confirm tap of the sticker panel. It unchecks the sticker header and hides the given
 * panel and the header panel. Only when the sticker adapter has a selected position does it attach
 * that sticker path to a text item and pass the item to the fragment's applyToFrames, along with
 * the checked style id and the current frame index. With no item given at construction, a new item
 * is created, appended to the fragment's list and given a view; otherwise the given item becomes
 * current.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.fenvidor.media.gifmaker.gifedit.info.GifTextItem;

class AddTextClickListener implements View.OnClickListener {
    final DecorateFragment fragment;
    private final View panelView;
    private final GifTextItem textItem;
    private final Switch groupSwitch;
    private final RadioGroup styleGroup;

    /**
     * item may be null, which sends onClick down the create-a-new-item path. needCheck supplies
     * the radio id that is handed to applyToFrames.
     */
    AddTextClickListener(DecorateFragment fragment, View panel, GifTextItem item, Switch group, RadioGroup needCheck) {
        this.fragment = fragment;
        panelView = panel;
        textItem = item;
        groupSwitch = group;
        styleGroup = needCheck;
    }

    @Override
    public void onClick(View v) {
        fragment.headerSticker.setChecked(false);
        panelView.setVisibility(View.GONE);
        fragment.panelHeader.setVisibility(View.GONE);
        int position = fragment.stickerAdapter.getSelectedPosition();

        if (position >= 0) {
            String stickerPath = fragment.stickerPaths.get(position);
            GifTextItem item = textItem;
            if (item == null) {
                // New ids continue from the last item in the list, not from the largest id: with
                // ids 0, 1, 4 the new id is 5. An empty list starts at 0.
                int id = fragment.textItems.size() == 0 ? 0 : fragment.textItems
                        .get(fragment.textItems.size() - 1).id + 1;

                // A grouped item gets group id -1, while an ungrouped one uses its own id as its
                // group id.
                fragment.currentItem = new GifTextItem(id,
                        groupSwitch.isChecked() ? -1 : id, 20);
                fragment.currentItem.bGrouped = groupSwitch.isChecked();

                fragment.textItems.add(fragment.currentItem);

                fragment.currentItemView = fragment.createItemView(fragment.currentItem);
            } else {
                fragment.currentItem = item;
            }

            // An empty path leaves the item's sticker and view as they were, but the item is still
            // applied to the frames below.
            if (!TextUtils.isEmpty(stickerPath)) {
                fragment.currentItem.stickerPath = stickerPath;
                fragment.refreshItemView(true);
            }

            fragment.applyToFrames(styleGroup.getCheckedRadioButtonId(),
                    fragment.currentItem, fragment.currentFrameIndex);
        }
    }
}
