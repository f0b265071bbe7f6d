/*
 * Handles the add-frame popup menu by opening GifAlbumActivity as a picker. Item 0 asks for photos
 * with request code 6, and item 1 asks for GIFs with code 8.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.fenvidor.media.gifmaker.album.GifAlbumActivity;

class FrameAddMenuListener implements PopupMenu.OnMenuItemClickListener {
    final GifFrameFragment fragment;

    FrameAddMenuListener(final GifFrameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.PICK");
        intent.setClass(this.fragment.activity, GifAlbumActivity.class);
        intent.setFlags(1073741824);
        // Other item ids start nothing but still return true, consuming the click.
        switch (menuItem.getItemId()) {
            case 0:
                intent.putExtra("media_type", "photo");
                intent.putExtra("is_vedio", false);
                // Started through the fragment, so the result is delivered to the fragment's
                // onActivityResult with this request code.
                this.fragment.startActivityForResult(intent, 6);
                break;
            case 1:
                intent.putExtra("media_type", "gif");
                intent.putExtra("is_vedio", false);
                this.fragment.startActivityForResult(intent, 8);
                break;
        }
        return true;
    }
}
