/*
 * Handles the edit toggle. When the frame strip is showing, the toggle hides it. Otherwise it
 * opens the frame editing fragment, unless the worker is busy editing; in that case a message
 * dialog explains that editing is refused.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.AnalyticsTracker;
import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.view.HorizontalListView;

class EditToggleClickListener implements View.OnClickListener {
    final GifEditActivity activity;
    private final HorizontalListView listView;
    private final TextView toggleText;

    EditToggleClickListener(GifEditActivity gifEditActivity, HorizontalListView horizontalListView, TextView textView) {
    	this.activity = gifEditActivity;
		this.listView = horizontalListView;
		this.toggleText = textView;
    }

    @Override
    public void onClick(View v) {
        activity.hideSlidePanel();
        // 0 is View.VISIBLE; the strip is hidden with INVISIBLE, so it keeps its space in the
        // layout.
        if (this.listView.getVisibility() == 0) {
            toggleText.setText(R.string.edit);
            this.listView.setVisibility(HorizontalListView.INVISIBLE);
        } else if (activity.worker.isEditing()) {
            AppHelper.showHtmlDialog(activity, null, R.string.message, R.string.msg_cannot_edit, -1);
        } else {
            // Selection is stopped first so the worker is not selecting while GifFrameFragment is
            // on screen; the fragment goes on the back stack and into activity.fragment.
            activity.worker.stopSelecting();
            activity.fragment = new GifFrameFragment();
            activity.getFragmentManager().beginTransaction().add(R.id.fragment_container, activity.fragment).addToBackStack(null).commit();
            AnalyticsTracker.sendEvent("GifFrameBase" + activity.gifInfo.mediaType, "frames", "frame_edit");
        }
    }
}
