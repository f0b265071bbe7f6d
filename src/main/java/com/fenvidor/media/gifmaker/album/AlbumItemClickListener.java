/*
 * Reacts to a tap on an album item in one of two ways. In select mode it reads the list view's
 * checked state for the tapped position and toggles the item in the fragment's shared selection.
 * It also keeps the position as the anchor that a long press extends from, and shows the header's
 * right button only while something is selected. Otherwise it checks the file, builds a URI for
 * it, and either returns the URI to a caller that asked to pick or opens a screen chosen by the
 * fragment's media type.
 */
package com.fenvidor.media.gifmaker.album;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.GifEditActivity;
import com.fenvidor.media.gifmaker.gifedit.GifViewerActivity;
import com.fenvidor.media.gifmaker.gifedit.deco.PhotoDecoActivity;
import com.fenvidor.media.gifmaker.model.item.MediaItem;
import com.fenvidor.media.gifmaker.util.UriUtil;
import com.fenvidor.media.gifmaker.video.VideoPlayerActivity;

import java.io.File;

class AlbumItemClickListener implements AdapterView.OnItemClickListener {
    final AlbumFragment fragment;
    private final Activity activity;
    
    AlbumItemClickListener(AlbumFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        MediaItem item = fragment.items.get(position);
        if (AlbumFragment.isSelectMode()) {
            SparseBooleanArray selected = fragment.listView.getCheckedItemPositions();
            // The checked flag comes from the list view's own choice tracking for this position.
            boolean isChecked = selected.valueAt(selected.indexOfKey(position));
            // The tapped position becomes the long-press anchor only when toggleSelection returns
            // true.
            if (AlbumFragment.toggleSelection(isChecked, item)) {
                fragment.selectedPosition = position;
            }
            // Invalidating the adapter redraws every row, so check marks follow the selection.
            fragment.adapter.notifyDataSetInvalidated();
            if (AlbumFragment.selectedItems != null && !AlbumFragment.selectedItems.isEmpty()) {
                ((GifAlbumActivity)fragment.getActivity()).setRightVisible(true);
            } else {
                ((GifAlbumActivity)fragment.getActivity()).setRightVisible(false);
            }
        } else {

            final File file = new File(item.getPath());
            // A missing file also has length 0. The error is shown and handling stops.
            if (file.length() == 0) {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ERROR_NO_FILE), Toast.LENGTH_SHORT).show();
                return;
            } 
            // The last argument is true only for media type 1, the same type that opens the video
            // player below.
            Uri output = UriUtil.buildUri(item.getUri(), item.getWidth(), item.getHeight(), item.getOrientation(), item.getPath(), item.getMimeType(), fragment.mediaType == 1);

            Intent intent = new Intent();
            intent.setData(output);
            // When the launching intent is a pick request, the URI goes back as this activity's
            // result and the activity closes, so no viewer opens.
            if (Intent.ACTION_PICK.equals(activity.getIntent().getAction())) {
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                // Media types map as follows: 1 goes to the video player, 0 to the GIF viewer, 3
                // to the photo decoration screen, and any other value to the GIF editor.
                intent.putExtra("is_vedio", fragment.mediaType == 1);
                if (fragment.mediaType == 1) {
                    intent.setClass(activity, VideoPlayerActivity.class);
                } else if (fragment.mediaType == 0) {
                    intent.setClass(activity, GifViewerActivity.class);
                } else if (fragment.mediaType == 3) {
                    intent.setClass(activity, PhotoDecoActivity.class);
                } else {
                    intent.setClass(activity, GifEditActivity.class);
                }
                // Request code 22 marks this result in the host activity's onActivityResult.
                fragment.getActivity().startActivityForResult(intent, 22);
                fragment.getActivity().overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
            }
        }
    }
}
