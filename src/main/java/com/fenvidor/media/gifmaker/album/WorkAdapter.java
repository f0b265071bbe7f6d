/*
 * Lists work files by absolute path in a grid, and each row shows the file name without its
 * extension, the modification time and a PNG thumbnail from the work/.thumbnail folder. Row views
 * are cached in an AlbumViewHolder kept as the view's tag. The action icon carries its row
 * position as a string tag, which WorkMenuClickListener parses to open the popup built by
 * showMenu. Menu choices go to WorkItemMenuListener together with that index, and WorkFileLoader
 * fills the list through setPaths.
 */
package com.fenvidor.media.gifmaker.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.util.FileUtil;

import java.io.File;
import java.util.List;

public class WorkAdapter extends BaseAdapter {
  private int mode;
  final WorkingFragment fragment;
  List<String> paths;
  private LayoutInflater inflater;

  public WorkAdapter(WorkingFragment f,Context paramContext, List paths,int mode ) {
    this.fragment = f;
	this.inflater = ((LayoutInflater)paramContext.getSystemService("layout_inflater"));
    this.paths = paths;
    this.mode=mode;
  }

  /**
   * Returns null while no list is set; otherwise the path at that position.
   */
  public Object getItem(int position) {
    if (this.paths == null){
      return null;
    }

    return this.paths.get(position);
  }

  public int getCount() {
    return this.paths == null ? 0 : this.paths.size();
  }

  public long getItemId(int position) {
    if (position < 0) {
      return 0L;
    }

    return position;
  }

  public boolean hasStableIds() {
    return true;
  }

  public View getView(int paramInt, View paramView,
      ViewGroup paramViewGroup) { View localView;
	  AlbumViewHolder localAlbumVH;
    String localWork;
    if (paramView == null){
    	localView = this.inflater.inflate(R.layout.item_work_view, paramViewGroup, false);
    	localAlbumVH = new AlbumViewHolder(this);
        localAlbumVH.thumbnail = ((ImageView)localView.findViewById(R.id.preview));
        localAlbumVH.thumbnail.setAdjustViewBounds(false);        
        localAlbumVH.titleView = ((TextView)localView.findViewById(R.id.textName));
        localAlbumVH.durationView = ((TextView)localView.findViewById(R.id.textDesc));
        localAlbumVH.typeIcon= ((ImageView)localView.findViewById(R.id.imageAction));
        localAlbumVH.progressBar= ((ProgressBar)localView.findViewById(R.id.progress));
        
        localAlbumVH.checkedText = ((CheckedTextView)localView.findViewById(R.id.selected));
        localView.setTag(localAlbumVH);
    }else {
        localView = paramView;
        localAlbumVH = (AlbumViewHolder)paramView.getTag();
      }
      localWork = (String)getItem(paramInt);
      if (localWork == null)
        return localView;
      File f=new File(localWork);
      // Android's DateFormat reads hh as a 12-hour hour with no AM/PM marker, so a file saved at
      // 14:05 shows 02:05.
      String localObject = DateFormat.format("yy/MM/dd hh:mm",f.lastModified()).toString();
             
      localAlbumVH.titleView.setText(FileUtil.getFileNameWithoutExtension(f.getName()));
      localAlbumVH.durationView.setText(localObject);
    
      // Storing the position as text on the icon is how the click listener learns which row was
      // tapped.
      localAlbumVH.typeIcon.setTag(Integer.toString(paramInt));
      localAlbumVH.typeIcon.setOnClickListener( new WorkMenuClickListener(this));
      // Thumbnail is read from work/.thumbnail/<name>.png, the same file ClearWorkListener
      // deletes.
      if (localAlbumVH.thumbnail != null){
                     
          // thumbnail path
    	String thumbnailPath = GifApp.getBaseDir() + "/work/.thumbnail/" + FileUtil.getFileNameWithoutExtension(localWork) + ".png";
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4, halving thumbnail memory but dropping
        // alpha.
        localOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        
        // Decoding runs on the calling thread at every bind. decodeFile returns null when the file
        // is missing or cannot be decoded, and that selects the placeholder below.
        Bitmap localBitmap = BitmapFactory.decodeFile(thumbnailPath, localOptions);
        if (localBitmap != null) {
          localAlbumVH.thumbnail.setImageBitmap(localBitmap);
        }         
        else {        	
              localAlbumVH.thumbnail.setImageResource(R.drawable.empty_photo);
        }
      }
    
    return localView;
  }

  protected void showMenu(View paramView, int index,boolean isTemp) {
		  PopupMenu popupMenu = new PopupMenu(fragment.context, paramView);
		  Menu menu=popupMenu.getMenu();
		  // Ids 0 to 3 stand for show, edit, delete and share. Temp items leave out show and share
		  // but keep ids 1 and 2 for edit and delete.
		  if(!isTemp) menu.add(0, 0, 0, R.string.show);
		 menu.add(0, 1, 0, R.string.edit);
		  menu.add(0, 2, 0, R.string.delete);
		  if(!isTemp) menu.add(0, 3, 0, R.string.share);
		  
		 
		     popupMenu.setOnMenuItemClickListener(new WorkItemMenuListener(this,index));
		    popupMenu.show();
	}

/**
 * Replaces the list and redraws; WorkFileLoader calls this after loading.
 */
public void setPaths(List<String> paths) {
this.paths = paths;
notifyDataSetChanged();
}

}
