/*
 * Backs an album grid with the items of a MediaSet, and every cell has the fixed height given at
 * construction. getView inflates a row once and caches its views in an AlbumViewHolder2 kept as
 * the view's tag. On every bind it fills the preview through the ImageLoader, sets the title, and
 * draws a selection badge read from AlbumFragment's shared selected list. A tap on the title goes
 * through AlbumItemClickListener2 back to the owning fragment, and setAlbums swaps the data and
 * redraws.
 */
package com.fenvidor.media.gifmaker.album;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.model.media.MediaItem;
import com.fenvidor.media.gifmaker.model.cache.ImageLoader;
import com.fenvidor.media.gifmaker.model.source.MediaSet;

public class AlbumAdapter extends BaseAdapter {
  private MediaSet albums;
  private int itemHeight;
  final AlbumFragment fragment;
  private ImageLoader imageLoader = null;
  /**
   * Delegates to getAlbum, so it returns null while no MediaSet is set.
   */
  @Override public Object getItem(int position) {
    return getAlbum(position);
  }
  private Activity activity;
  private LayoutInflater inflater;

  public AlbumAdapter(AlbumFragment paramAlbumFragment, Activity paramActivity, MediaSet paramAlbumList, ImageLoader paramImageLoader, int paramInt) {
    this.fragment = paramAlbumFragment;

    this.activity = paramActivity;
    this.inflater = ((LayoutInflater)paramActivity.getSystemService("layout_inflater"));
    this.albums = paramAlbumList;
    this.itemHeight = paramInt;
    this.imageLoader = paramImageLoader;
  }

  /**
   * Null while albums is null; otherwise the MediaSet's item at that index.
   */
  public MediaItem getAlbum(int paramInt) {
    if (this.albums == null) return null;

    return this.albums.getItem(paramInt);
  }

  public int getCount() {
    if (this.albums == null)
      return 0;

    return this.albums.getCount();
  }

  /**
   * The id is the position itself, which hasStableIds reports as stable; negative positions map to
   * 0.
   */
  public long getItemId(int paramInt) {
    if (paramInt < 0) {
      return 0L;
    }

    return paramInt;
  }

  public int getViewTypeCount() {
    return 1;
  }

  public int getItemViewType(int paramInt) {
    if (paramInt < 0) {
      return 1;
    }

    return 0;
  }

  public boolean hasStableIds() {
    return true;
  }

  public View getView(int position, View paramView,
      ViewGroup paramViewGroup) { View localView;
	  
	  AlbumViewHolder2 localAlbumVH;
    if (paramView == null){
    	localView = this.inflater.inflate(R.layout.item_album_view, paramViewGroup, false);
        // -1 is MATCH_PARENT, so each cell spans its column and is itemHeight pixels tall.
        localView.setLayoutParams(new AbsListView.LayoutParams(-1, this.itemHeight));
        localAlbumVH = new AlbumViewHolder2(this);
        localAlbumVH.preview = ((ImageView)localView.findViewById(R.id.preview));
        localAlbumVH.preview.setAdjustViewBounds(false);
	   
        localAlbumVH.actionImage= ((ImageView)localView.findViewById(R.id.imageAction));
        
        localAlbumVH.nameText = ((TextView)localView.findViewById(R.id.textName));
    
        
        
        localAlbumVH.selectedCheck = ((CheckedTextView)localView.findViewById(R.id.selected));
        // Saving the holder as the tag lets the recycled branch below skip the findViewById
        // lookups.
        localView.setTag(localAlbumVH);
    }else {
      localView = paramView;
      localAlbumVH = (AlbumViewHolder2)paramView.getTag();
    }

    MediaItem localAlbum = getAlbum(position);
    if (localAlbum == null)
      return localView;

    
      // The badge shows the album's 1-based place in the selection order: an album at index 2 of
      // the selected list displays "3" on a dark background.
      int selectedIndex = AlbumFragment.getSelectedItems().indexOf(localAlbum);
      if (selectedIndex < 0) {
    	  // Unselected rows clear the check, the text and the background, because a recycled view
    	  // may still carry an earlier row's badge.
    	  localAlbumVH.selectedCheck.setChecked(false);
    	  localAlbumVH.selectedCheck.setText(null);
    	  localAlbumVH.selectedCheck.setBackgroundResource(R.color.transparent);
        
      } else {
    	  localAlbumVH.selectedCheck.setChecked(true);
    	  localAlbumVH.selectedCheck.setText(Integer.toString(selectedIndex+1));
    	  localAlbumVH.selectedCheck.setBackgroundResource(R.color.transparent_black);
        
      }
      
      if (localAlbumVH.preview != null) {
      String str = localAlbum.getPath();
      if (str != null)
      {
        this.imageLoader.display(str, true, localAlbumVH.preview);
      }
      else
      {
        // An item with no path gets the placeholder image, which also replaces any picture left
        // from the view's earlier row.
        localAlbumVH.preview.setImageResource(R.drawable.empty_photo);
      }
      
    }

    localAlbumVH.nameText.setText(localAlbum.getTitle());
    // A new listener on each bind captures the current position, so a recycled view reports the
    // row it now shows.
    localAlbumVH.nameText.setOnClickListener(new AlbumItemClickListener2(this,position));

    

    

    return localView;
  }

  public void setAlbums(MediaSet paramAlbumList) { 
	this.albums = paramAlbumList;
    notifyDataSetChanged();
  }
}
