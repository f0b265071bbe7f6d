/*
 * Runs the action picked for one album item, which is looked up by the position fixed at
 * construction in the fragment's item list. Action 1 opens a rename dialog and action 2 a delete
 * dialog. Each dialog gets a callback that reruns the fragment's refresh runnable when it reports
 * a non-null result. Action 3 opens the share screen under request code 14.
 */
package com.fenvidor.media.gifmaker.album;

import android.content.Intent;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.model.item.MediaItem;
import com.fenvidor.media.gifmaker.share.ShareActivity;
import com.fenvidor.media.gifmaker.util.action.ActionItem;
import com.fenvidor.media.gifmaker.util.action.ActionItemListener;

class AlbumItemActionListener implements ActionItemListener {
    final private int position;
    final AlbumFragment fragment;
    AlbumItemActionListener(AlbumFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }
    @Override
    public boolean onActionItemSelected(ActionItem action) {
        // The item is read when the action is chosen, so the stored position must still index the
        // fragment's current list.
        final MediaItem item = fragment.items.get(position);
        switch (action.getId()) {
            case 1:// rename
                // The rename dialog reloads the album through a success-only callback.
                AppHelper.showRenameDialog(fragment.getActivity(), item.getUri(), item.getPath(), new RefreshOnSuccessCallback(this));
                break;
            case 2:// delete
                // The delete dialog's callback ignores progress and failure and reloads only on
                // success.
                AppHelper.showDeleteDialog(fragment.getActivity(), item.getUri(), item.getPath(), false, new RefreshCallback(this));
                break;
            case 3:// share
                
                Intent intent = new Intent();
                intent.setClass(fragment.getActivity(), ShareActivity.class);
                intent.putExtra("uri", item.getUri().toString());
                intent.putExtra("path", item.getPath());
                intent.putExtra("media_type", fragment.mediaType);
                // Request code 14 lets the hosting activity tell the share result apart in
                // onActivityResult.
                fragment.getActivity().startActivityForResult(intent, 14);
                fragment.getActivity().overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
                break;
        }
        // True is returned for every id, unknown ones included, so the selection always counts as
        // handled.
        return true;
    }
}
