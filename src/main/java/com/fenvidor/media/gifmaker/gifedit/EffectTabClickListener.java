/*
 * Switches the edit panels when one of four tab views is tapped. The tab's Integer tag is matched
 * against tabIds[0..3] to pick the color, font, opacity or stroke panel. The chosen panel is shown
 * with a slide-in animation after hidePanels runs, and is recorded in fragment.framesPanel so that
 * a repeat tap on the same tab returns early. Font, opacity and stroke also require the current
 * item view to exist and to be an AutofitTextView; color does not.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.SeekBar;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.view.autofix.AutofitTextView;

class EffectTabClickListener implements View.OnClickListener {
    final DecorateFragment fragment;
    /**
     * Needs at least four entries, and their order fixes which panel each tab opens.
     */
    private final int[] tabIds;
    private final View colorPanel;
    private final View fontPanel;
    private final View opacityPanel;
    private final SeekBar opacitySeekBar;
    private final View strokePanel;
    private final SeekBar strokeSeekBar;

    EffectTabClickListener(DecorateFragment fragment, int[] ids, View colors, View font, View opacity,
            SeekBar opacityBar, View stroke, SeekBar strokeBar) {
        this.fragment = fragment;
        tabIds = ids;
        colorPanel = colors;
        fontPanel = font;
        opacityPanel = opacity;
        opacitySeekBar = opacityBar;
        strokePanel = stroke;
        strokeSeekBar = strokeBar;
    }

    @Override
    public void onClick(View v) {
        CheckedTextView tab = (CheckedTextView) v;
        // The tag must be an Integer: another type throws ClassCastException, and a missing tag
        // throws NullPointerException on unboxing.
        int tabId = (Integer) tab.getTag();

        // Loaded on every click, even when an early return below leaves it unused.
        Animation animationSlideIn = AnimationUtils.loadAnimation(fragment.getActivity(),
                R.anim.slide_in_up);

        if (tabId == tabIds[0]) {
            if (fragment.framesPanel != null && fragment.framesPanel == colorPanel) {
                return;
            }

            fragment.hidePanels(fragment.barMenu);
            colorPanel.setVisibility(View.VISIBLE);
            colorPanel.setAnimation(animationSlideIn);

            fragment.framesPanel = colorPanel;
        } else if (tabId == tabIds[1]) {
            if (fragment.framesPanel != null && fragment.framesPanel == fontPanel) {
                return;
            }

            if (fragment.currentItemView == null) {
                return;
            }

            if (!(fragment.currentItemView instanceof AutofitTextView)) {
                return;
            }

            fragment.hidePanels(fragment.barMenu);
            fontPanel.setVisibility(View.VISIBLE);
            fontPanel.setAnimation(animationSlideIn);

            fragment.framesPanel = fontPanel;
        } else if (tabId == tabIds[2]) {
            if (fragment.framesPanel != null && fragment.framesPanel == opacityPanel) {
                return;
            }

            if (fragment.currentItemView == null) {
                return;
            }

            if (!(fragment.currentItemView instanceof AutofitTextView)) {
                return;
            }

            fragment.hidePanels(fragment.barMenu);

            if (fragment.currentItem != null) {
                // The bar shows opacity, the inverse of transparency on a 0 to 255 scale:
                // transparent 55 gives progress 200.
                opacitySeekBar.setProgress(255 - fragment.currentItem.transparent);
            }
            opacityPanel.setVisibility(View.VISIBLE);
            opacityPanel.setAnimation(animationSlideIn);

            fragment.framesPanel = opacityPanel;
        } else if (tabId == tabIds[3]) {
            if (fragment.framesPanel != null && fragment.framesPanel == strokePanel) {
                return;
            }

            if (fragment.currentItemView == null) {
                return;
            }

            if (!(fragment.currentItemView instanceof AutofitTextView)) {
                return;
            }

            fragment.hidePanels(fragment.barMenu);
            if (fragment.currentItem != null) {
                // Sets the bar to the selected item's stroke width before the panel appears.
                strokeSeekBar.setProgress(fragment.currentItem.strokeWidth);
            }
            strokePanel.setVisibility(View.VISIBLE);
            strokePanel.setAnimation(animationSlideIn);

            fragment.framesPanel = strokePanel;
        }
        // Reached only when no branch returned early, so an unmatched tag still checks the tab
        // without changing panels.
        tab.setChecked(true);
    }
}
