/*
 * Applies the picture frame chosen from a list. It hides the overlay and the header panel, stores
 * the picked path in the fragment's gifInfo, and sets the decoded image as the foreground of
 * itemFrame. An empty path clears that foreground instead.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.fenvidor.media.gifmaker.util.ImageUtil;

import java.io.File;

class FramePickListener implements AdapterView.OnItemClickListener {
    final DecorateFragment fragment;
    private final View overlayView;

    FramePickListener(DecorateFragment fragment, View overlay) {
        this.fragment = fragment;
        overlayView = overlay;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        overlayView.setVisibility(View.GONE);
        fragment.panelHeader.setVisibility(View.GONE);

        // position indexes picFramePaths directly, so the list must line up with the adapter's
        // items.
        String path = fragment.picFramePaths.get(position);
        // The path is stored even when empty, so an empty entry both records no frame and clears
        // the view.
        fragment.gifInfo.picFramePath = path;

        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = ImageUtil.decodeSampledUri(320,
                    196608, Uri.fromFile(new File(path)),
                    fragment.getActivity().getContentResolver(), false);
            BitmapDrawable drawable = new BitmapDrawable(
                    fragment.itemFrame.getResources(), bitmap);
            fragment.itemFrame.setForeground(drawable);
        } else {
            fragment.itemFrame.setForeground(null);
        }
    }
}
