/*
 * Reloads the fragment's item list through MediaManager and hands it to the adapter. Nothing
 * happens while the fragment has no context.
 */
package com.fenvidor.media.gifmaker.album;

import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.model.MediaType;

class AlbumLoadRunnable implements Runnable {
    final AlbumFragment fragment;
    
    AlbumLoadRunnable(AlbumFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        if (fragment.context != null) {
            // The previous list is closed and cleared before it is replaced, so nothing should
            // read it after this point.
            if (fragment.items != null) {
                fragment.items.close();
                fragment.items = null;
            }
            // Media type 1 passes 2 where the other types pass 1, and type 0 adds the image/gif
            // filter. Every other type gets the same query without a filter.
            if (fragment.mediaType == 1) {
                fragment.items = MediaManager.getMediaItems(fragment.context, 
                        MediaType.ALL, 2,
                        3, fragment.sortOrder);
            } else if (fragment.mediaType == 0) {
                fragment.items = MediaManager.getMediaItems(fragment.context, 
                        MediaType.ALL, 1,
                        3, fragment.sortOrder, "image/gif");
            } else {
                fragment.items = MediaManager.getMediaItems(fragment.context, 
                        MediaType.ALL, 1,
                        3, fragment.sortOrder);
            }
            // The adapter gets the new list here, after the old one has been closed.
            fragment.adapter.setAlbums(fragment.items);
            
        }
        
    }
}
