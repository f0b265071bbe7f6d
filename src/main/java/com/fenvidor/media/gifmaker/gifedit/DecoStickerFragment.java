/*
 * Runs the sticker decoration screen of the GIF editor. It lists sample stickers, imported images,
 * GIF files and picture frames in grids, and turns a confirmed choice into a GifDecoItem with an
 * on-screen view. onFramesReady fills the path lists and opens the sticker panel, and the header
 * taps wired in onViewReady open the sticker, GIF or frame panel, each backed by a StickerAdapter.
 * Confirming a panel either appends a new item to the inherited decoItems or rewrites the
 * stickerPath of the item being edited, then passes it to applyItem. Images picked in the album
 * come back through onActivityResult, are re-encoded into the user sticker folder and inserted at
 * the top of the user list.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.album.GifAlbumActivity;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.gifedit.info.GifDecoItem;
import com.fenvidor.media.gifmaker.gifedit.tool.GifFramePlayer;
import com.fenvidor.media.gifmaker.gifedit.view.GifMovieView;
import com.fenvidor.media.gifmaker.model.cache.DiskCachedBitmapLoader;
import com.fenvidor.media.gifmaker.model.cache.ImageCache;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.callback.ResultCallback;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.GifTempUtil;
import com.fenvidor.media.gifmaker.util.uri.ImageUtil;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The sticker and GIF grids share the single stickerAdapter field, so switching between those
 * panels swaps that adapter's list and clears its selection.
 */
public class DecoStickerFragment extends DecoBaseFragment {
	private static final String TAG = DecoStickerFragment.class
			.getSimpleName();

	/**
	 * Bundled sample paths; onFramesReady replaces this list with the one returned by
	 * GifApp.loadStickerPaths.
	 */
	private List<String> sampleStickers;
	/**
	 * Imported images. Index 0 holds null, which the grid draws as the add icon and which opens
	 * the album when tapped, so new imports are inserted at index 1.
	 */
	private List<String> userStickers;
	private List<String> gifFiles;
	/**
	 * Frame image paths. initFrameList appends a single empty string whose cell removes the frame.
	 */
	private List<String> picFrames;

	/**
	 * showStickerPanel builds a new adapter each time it opens, while showGifPanel reuses whatever
	 * adapter already exists.
	 */
	private StickerAdapter stickerAdapter;
	
	/**
	 * curr is stored under the "itemId" key and prev under the "currPos" key, so the parameter
	 * order maps crosswise onto the bundle keys.
	 */
	public static DecoStickerFragment newInstance(int curr, int prev) {
		Bundle args = new Bundle();
		args.putInt("itemId", curr);
		args.putInt("currPos", prev);

		DecoStickerFragment frag = new DecoStickerFragment();
		frag.setArguments(args);

		return frag;
	}

	/**
	 * Thumbnail loader decoding to w by h. It uses a memory cache share of 0.25 plus a disk cache
	 * in GifApp.thumbDirName, and each StickerAdapter creates its own loader.
	 */
	private DiskCachedBitmapLoader createImageCache(Activity activity, int w, int h) {
		DiskCachedBitmapLoader imageLoader = new DiskCachedBitmapLoader(activity, w, h,w, h, true);

		ImageCache.CacheOptions cacheOpts = new ImageCache.CacheOptions(activity, GifApp.thumbDirName);
		cacheOpts.setMemCacheSizePercent(0.25f);
		cacheOpts.diskCacheEnabled = true;

		imageLoader.addImageCache(activity,cacheOpts);

		return imageLoader;
	}
	
	/**
	 * Returns absolute paths of the matching files directly inside root, or null when root is
	 * null. Names are lowercased before matching: with dirOnly true only ".gif" names pass,
	 * otherwise ".jpg" or ".png", so "A.PNG" is accepted.
	 */
	private List<String> listMediaPaths(String root,final boolean dirOnly){
		if(root==null)
			return null;
		final List<String> results = new ArrayList<String>();
		File[] files = new File(root).listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
			filename=filename.toLowerCase();
			if(dirOnly)
			return filename.endsWith(".gif");
			else
			return (filename.endsWith(".jpg")|| filename.endsWith(".png"));
			}
		});
		
		// listFiles gives null when root is missing or not a directory, and that case yields an
		// empty list rather than null.
		if(files!=null){
			for(int i = 0; i < files.length; i++){
			 results.add(files[i].getAbsolutePath());
			}	
		}
		return results;
	}

	
	/**
	 * Builds and shows the sticker panel only when it is hidden; calling it while the panel is
	 * visible does nothing. A null item means a new sticker will be created, and a non-null item
	 * means that item's image is being replaced.
	 */
	private void showStickerPanel(View panelSticker,final View sheetEntry,final GifDecoItem item)
	{
		//list new stickers
		if(panelSticker.getVisibility()!=View.VISIBLE)
		{
			// The right-hand controls stay hidden while the panel is open; cancel, confirm and
			// back restore them.
			setRightVisible(false);
			
			panelLayout.setVisibility(View.VISIBLE);
			panelSticker.setVisibility(View.VISIBLE);
			
			final CheckedTextView textSampleSticker = (CheckedTextView) panelLayout.findViewById(R.id.text_sample_sticker);
			final CheckedTextView textUserSticker = (CheckedTextView) panelLayout.findViewById(R.id.text_user_sticker);

			final CheckedTextView textAlbum = (CheckedTextView) panelLayout.findViewById(R.id.text_album);
			
			textSampleSticker.setChecked(true);

			// Switching tabs goes through setItems, which clears any selection, so a choice made
			// on one tab never carries over to the other.
			textSampleSticker.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					textUserSticker.setChecked(false);
					textSampleSticker.setChecked(true);
					stickerAdapter.setItems(sampleStickers);
				}
			});

			textUserSticker.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textUserSticker.setChecked(true);
					textSampleSticker.setChecked(false);
					stickerAdapter.setItems(userStickers);
				}
			});

			textAlbum.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openAlbum();
					
				}
			});
			// get the default list item height
			TypedValue typedValue = new TypedValue();
			// The theme's list item height converted to pixels sets the cell and column width. For
			// example, 64dp at density 2 becomes 128 px.
			getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);


			TypedValue.coerceToString(typedValue.type, typedValue.data);


			DisplayMetrics metrics = new DisplayMetrics();
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			int itemSize = (int)typedValue.getDimension(metrics);

			List<String> listStickers=null;

			// After onFramesReady, userStickers holds at least its leading null entry, so from
			// then on the user tab is the one shown first.
			if(userStickers!=null&&userStickers.size()>0)
			{
				listStickers=userStickers;
				textUserSticker.setChecked(true);
				textSampleSticker.setChecked(false);
			}else{
				listStickers=sampleStickers;

				textUserSticker.setChecked(false);
				textSampleSticker.setChecked(true);
			}
			final GridView gridSticker = (GridView) panelLayout.findViewById(R.id.grid_sticker);


			stickerAdapter = new StickerAdapter(getActivity(),listStickers,true,itemSize);
			TextView emptyHeader = new TextView(getActivity());
			emptyHeader.setText(R.string.msg_empty);
			// A fresh empty-state TextView is created each time. Any previous one is removed from
			// the grid's parent first, so reopening does not stack labels.
			ViewGroup vgSticker=(ViewGroup)gridSticker.getParent();
			if(gridSticker.getEmptyView()!=null)
				vgSticker.removeView(gridSticker.getEmptyView());
			vgSticker.addView(emptyHeader,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			gridSticker.setEmptyView(emptyHeader);
			gridSticker.setAdapter(stickerAdapter);
			gridSticker.setNumColumns(GridView.AUTO_FIT);
			gridSticker.setColumnWidth(itemSize);

			gridSticker.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
			gridSticker.setSelected(true);

			gridSticker.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
			// Empty path means the add slot and opens the album. A directory replaces the list
			// with its .jpg/.png files. Any other path only marks the selection, which confirm
			// reads later.
			gridSticker.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					String stickerPath = (String)stickerAdapter.getItem(position);
					if(TextUtils.isEmpty(stickerPath))
					{
						openAlbum();
					}else{
						File fileSticker=new File(stickerPath);
						if(fileSticker.isDirectory())
						{
							// A ".." entry lists the parent of that path instead of the entry
							// itself.
							if("..".equals(fileSticker.getName())){
								List<String> fileList=listMediaPaths(fileSticker.getParent(), false);
								stickerAdapter.setItems(fileList);
							}
							else{
								List<String> fileList=listMediaPaths(stickerPath, false);
								stickerAdapter.setItems(fileList);	
							}
						}else{
							stickerAdapter.setSelectedPosition(position);
						}

					}
				}
			});
			
			// Returning false leaves the long press unconsumed after delete mode is flipped.
			gridSticker.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
						stickerAdapter.toggleDeleteMode();
						return false;
				}
			});
			
			final TextView textDelete = (TextView)panelLayout.findViewById(R.id.text_delete_sticker);
			textDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					stickerAdapter.toggleDeleteMode();
				}
			});
					
					
			final RadioGroup radioSheet=(RadioGroup)panelLayout.findViewById(R.id.radio_sheet_s);
			final Switch checkGrouped=(Switch)panelLayout.findViewById(R.id.check_grouped_s);
			
			// Sheet choice and grouping can be set only for a new sticker. When an existing item
			// is edited they stay as they are and only the image changes.
			for(int i=0;i<radioSheet.getChildCount();i++)
				radioSheet.getChildAt(i).setEnabled(item==null);
			
			checkGrouped.setEnabled(item==null);
			final TextView textCancle=((TextView)panelLayout.findViewById(R.id.text_cancle_s));
			// Cancel unchecks the header, hides both panels and restores the right-hand controls
			// without touching decoItems.
			textCancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					stickerHeader.setChecked(false);
					
					panelSticker.setVisibility(View.GONE);
					panelLayout.setVisibility(View.GONE);
					
					setRightVisible(true);
				}
			});
			
			final TextView textConfirm=((TextView)panelLayout.findViewById(R.id.text_confirm_s));
				
			textConfirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					stickerHeader.setChecked(false);
					
					panelSticker.setVisibility(View.GONE);
					

					panelLayout.setVisibility(View.GONE);
					
					// A position of -1 means nothing was chosen, so the panels close and nothing
					// else happens.
					int pos=stickerAdapter.getSelectedPosition();
					
					if(pos>=0)
					{
						String imagePath = (String)stickerAdapter.getItem(pos);
						AppLogger.info(TAG,"  textConfirm  "+imagePath+" item "+item);
						
						// An empty path is the add slot, and that selection creates nothing.
						if(TextUtils.isEmpty(imagePath))
							return;
						if(item==null)
						{
							// The new id is one past the last item's id, or 0 when the list is
							// empty; with ids 0, 1 and 4 the new item gets 5. Ids grow only while
							// items are appended in order.
							int itemId=decoItems.size()==0?0:decoItems.get(decoItems.size()-1).id+1;
							// A grouped sticker gets group id -1; an ungrouped one uses its own id
							// as its group.
							selectedItem=new GifDecoItem(itemId, checkGrouped.isChecked()?-1:itemId, GifDecoItem.STICKER);
							
							selectedItem.bGrouped=checkGrouped.isChecked();	
							decoItems.add(selectedItem);
							selectedItem.stickerPath=imagePath;
							currentView=createDecoView(selectedItem);
							AppLogger.info(TAG,"  textConfirm  "+imagePath+" mLastView "+currentView);
							if(currentView!=null){
								// tx and ty equal the crop offsets, so the translation works out
								// to 0 and the view sits at the crop origin. decoScale times
								// displayScale is always 0.5, so with displayScale 2 decoScale is
								// 0.25 and the view shows at half size.
								selectedItem.tx=cropOffsetX;
								selectedItem.ty=cropOffsetY;
								selectedItem.decoScale=0.5f/displayScale;
								currentView.setTranslationX( (selectedItem.tx-cropOffsetX)*displayScale);
								currentView.setTranslationY((selectedItem.ty-cropOffsetY)*displayScale);

								currentView.setScaleX((selectedItem.decoScale)*displayScale);
				        	    currentView.setScaleY((selectedItem.decoScale)*displayScale);
							}
							// false is passed for a freshly created view and true when an existing
							// item only had its path replaced.
							updateCurrentView(false);
						}	
						else{
							
							// An edited item keeps its id, group, position and scale; only
							// stickerPath changes.
							selectedItem=item;
							selectedItem.stickerPath=imagePath;
							updateCurrentView(true);
						}
						
						AppLogger.info(TAG," textConfirm mLastView "+currentView);
						// Passes the checked sheet radio id together with the item and currPos to
						// applyItem.
						applyItem(radioSheet.getCheckedRadioButtonId(),selectedItem, currPos);
						setRightVisible(true);
					}
					

				}
			});
		}
	}
	
	/**
	 * Unlike the sticker panel, this toggles: a visible GIF panel is hidden, and a hidden one is
	 * built and shown.
	 */
	private void showGifPanel(View panelGif,View sheetEntry,final GifDecoItem item) {

		// list gif files
		if(panelGif.getVisibility()==View.VISIBLE)
		{
			panelGif.setVisibility(View.GONE);
		}else{
			panelLayout.setVisibility(View.VISIBLE);
			panelGif.setVisibility(View.VISIBLE);
			
			
			
			final int itemSize=GifApp.getListItemHeight(getActivity());
			
			
			GridView gridStickerG = (GridView) panelLayout.findViewById(R.id.grid_sticker_g);
			
			// Reusing an existing adapter swaps its list to gifFiles, which also clears its
			// selection.
			if(stickerAdapter==null)
				stickerAdapter = new StickerAdapter(getActivity(),gifFiles,true,itemSize);
			else
				stickerAdapter.setItems(gifFiles);
			
			
			TextView emptyHeader = new TextView(getActivity());
			emptyHeader.setText(R.string.download);
			emptyHeader.setBackgroundResource(R.drawable.selector_btn_black);
			emptyHeader.setGravity(Gravity.CENTER);
			

			ViewGroup vgGif=(ViewGroup)gridStickerG.getParent();
			if(gridStickerG.getEmptyView()!=null)
				vgGif.removeView(gridStickerG.getEmptyView());
			vgGif.addView(emptyHeader,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			
			gridStickerG.setEmptyView(emptyHeader);
			
			gridStickerG.setAdapter(stickerAdapter);
			// This grid uses a fixed four columns, while the sticker and frame grids use AUTO_FIT.
			gridStickerG.setNumColumns(4);

			gridStickerG.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
			gridStickerG.setSelected(true);

			gridStickerG.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
			gridStickerG.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					String stickerPath = (String)stickerAdapter.getItem(position);
					if(stickerPath==null)
					{
						openAlbum();
					}else{
						File fileSticker=new File(stickerPath);
						// Entering a folder lists its .jpg/.png files through listMediaPaths with
						// dirOnly false.
						if(fileSticker.isDirectory())
						{
							if("..".equals(fileSticker.getName())){
								List<String> fileList=listMediaPaths(fileSticker.getParent(), false);
								stickerAdapter.setItems(fileList);
							}
							else{
								List<String> fileList=listMediaPaths(stickerPath, false);
								stickerAdapter.setItems(fileList);	
							}
						}else{
							stickerAdapter.setSelectedPosition(position);
						}
					}
				}
			});
		
			final CheckedTextView textSheetG = (CheckedTextView) panelLayout.findViewById(R.id.text_user_sticker_g);
			final CheckedTextView textSheetS =(CheckedTextView) panelLayout.findViewById(R.id.text_sample_sticker_g);
			
			textSheetS.setChecked(true);
			
			textSheetG.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textSheetG.setChecked(true);
					textSheetS.setChecked(false);
					stickerAdapter.setItems(gifFiles);	
				}
			});

			textSheetS.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					textSheetG.setChecked(false);
					textSheetS.setChecked(true);
					stickerAdapter.setItems(gifFiles);	
				}
			});
			final TextView textDelete = (TextView)panelLayout.findViewById(R.id.text_delete_sticker_g);
			textDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					stickerAdapter.toggleDeleteMode();
				}
			});
			
			
			final RadioGroup radioSheet=(RadioGroup)panelLayout.findViewById(R.id.radio_sheet_g);
			final Switch checkGrouped=(Switch)panelLayout.findViewById(R.id.check_grouped_g);
			
			for(int i=0;i<radioSheet.getChildCount();i++)
				radioSheet.getChildAt(i).setEnabled(item==null);
			
			checkGrouped.setEnabled(item==null);
			
			TextView textCancle=((TextView)panelLayout.findViewById(R.id.text_cancle_g));
			textCancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					stickerHeader.setChecked(false);
					
					panelLayout.setVisibility(View.GONE);
					panelGif.setVisibility(View.GONE);
				}
			});
			
			TextView textConfirm=((TextView)panelLayout.findViewById(R.id.text_confirm_g));
				

			// Confirm closes the panels, then creates or edits an item as the sticker panel does.
			// A new item here gets no initial translation or scale from this method.
			textConfirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					stickerHeader.setChecked(false);

					panelLayout.setVisibility(View.GONE);
					panelGif.setVisibility(View.GONE);
					
					int pos=stickerAdapter.getSelectedPosition();
					
					if(pos>=0)
					{
						String stickerPath = (String)stickerAdapter.getItem(pos);
						if(TextUtils.isEmpty(stickerPath))
							return;
						
						if(item==null&&!TextUtils.isEmpty(stickerPath))
						{
							int itemId=decoItems.size()==0?0:decoItems.get(decoItems.size()-1).id+1;
							selectedItem=new GifDecoItem(itemId, checkGrouped.isChecked()?-1:itemId, GifDecoItem.STICKER);
							selectedItem.bGrouped=checkGrouped.isChecked();	
							
							decoItems.add(selectedItem);
							selectedItem.stickerPath=stickerPath;
							
							currentView=createDecoView(selectedItem);
							
							updateCurrentView(false);
						}	
						else{
							selectedItem=item;
							selectedItem.stickerPath=stickerPath;
	
							updateCurrentView(true);
						}
						
						applyItem(radioSheet.getCheckedRadioButtonId(),selectedItem, currPos);
					}
					

				}
			});
		}
	}
	
	/**
	 * Toggles the frame panel. When opening, it fills a grid of frame images in which one empty
	 * cell removes the current frame.
	 */
	private void initFrameList(View framePanel)
	{
		if(framePanel.getVisibility()==View.VISIBLE)
		{
			framePanel.setVisibility(View.GONE);
		}else{
			
			framePanel.setVisibility(View.VISIBLE);
			panelLayout.setVisibility(View.VISIBLE);
		
			// get the default list item height
			TypedValue typedValue = new TypedValue();
			getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);

			TypedValue.coerceToString(typedValue.type, typedValue.data);

			DisplayMetrics metrics = new DisplayMetrics();
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			int itemSize = (int)typedValue.getDimension(metrics);
	
			// empty entry removes the frame
			if(!picFrames.contains(""))
				picFrames.add("");
			
			GridView GridFrame = (GridView) panelLayout.findViewById(R.id.grid_pic_frame);
			
			GridFrame.setNumColumns(GridView.AUTO_FIT);
			GridFrame.setAdapter(new StickerAdapter(getActivity(),picFrames,true,itemSize));
			GridFrame.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
			GridFrame.setSelector(R.drawable.selector_list_border);
			GridFrame.setSelected(true);
			GridFrame.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
					framePanel.setVisibility(View.GONE);
					panelLayout.setVisibility(View.GONE);
					// The path is read from picFrames by position, not through the adapter.
					String framePath = picFrames.get(position) ;
					
					// picFramePath is recorded even when empty, so choosing the empty cell clears
					// both the path and the drawn frame.
					picFramePath=framePath;															
					if(!TextUtils.isEmpty(framePath))
					{
						// The decoded frame file is wrapped in a BitmapDrawable and set as
						// frameView's foreground, so it is drawn over the content.
						Bitmap bitmap = ImageUtil.decodeUri(320, 196608, 
								Uri.fromFile(new File(framePath)), getActivity().getContentResolver(), false);
											
					    BitmapDrawable drawable = new BitmapDrawable(frameView.getResources(), bitmap); 
					    
					    frameView.setForeground(drawable);
					}else{
						frameView.setForeground(null);

					}
				}
			});
		}
	}
	/**
	 * Opens GifAlbumActivity for picking. Request code 7 must match the check in onActivityResult.
	 */
	private void openAlbum()
	{

	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_PICK);
	    intent.setClass(getActivity(), GifAlbumActivity.class);
        intent.putExtra("media_type", 4);
        intent.putExtra("is_vedio", false);
	    
	    startActivityForResult(intent,7);
	}

	/**
	 * Builds the view for decoItem through GifFramePlayer with the current display scale and crop
	 * offsets, attaching a click handler that selects or edits it.
	 */
	@Override
	protected View createDecoView(GifDecoItem decoItem) {
		View ret=GifFramePlayer.createDecoView(frameView, decoItem,displayScale, cropOffsetX, cropOffsetY,null,new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v!=null){
					
					// a second tap on the current sticker opens it for editing
					if(currentView!=null&&v.equals(currentView)){
						// The view's tag holds the item id, which findItemById resolves against
						// decoItems.
						int itemId=(int)v.getTag();
						final GifDecoItem item=findItemById(itemId, decoItems);
						
						if(item!=null)
						{
							showStickerPanel(panelLayout.findViewById(R.id.panel_sticker),v,item);
						}
					}else{
						// Tapping any other sticker makes it current and selected and records
						// prevPos. updateRunnable is posted so it runs after this click has been
						// handled.
						currentView=v;
						int itemId=(int)v.getTag();
						final GifDecoItem item=findItemById(itemId, decoItems);
						if(item!=null&&currentView!=null)
						{
							prevPos=currPos;
							
							selectedItem=item;
							currentView.post(updateRunnable);
						}
					}					
				}
			}
		});
	

	return ret;
	}

	@Override
	protected void close() {
		super.close();

	}
	
	private CheckedTextView stickerHeader;
	private CheckedTextView gifHeader;
	private CheckedTextView picFrameHeader;
	


	/**
	 * Wires the three header tabs. Each tab unchecks the others and hides the sibling panels
	 * before opening its own.
	 */
	@Override
	protected void onViewReady(View rootView) {
		final LinearLayout panelSticker=(LinearLayout)panelLayout.findViewById(R.id.panel_sticker);
		final LinearLayout panelGif=(LinearLayout)panelLayout.findViewById(R.id.panel_gif);
		final LinearLayout panelFrame=(LinearLayout)panelLayout.findViewById(R.id.panel_pic_frame);
		
		stickerHeader=((CheckedTextView)rootView.findViewById(R.id.header_sticker));
		gifHeader=((CheckedTextView)rootView.findViewById(R.id.header_gif));

		picFrameHeader=((CheckedTextView)rootView.findViewById(R.id.header_pic_frame));

        stickerHeader.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checked state toggles, but showStickerPanel only builds when the panel is
                // hidden; closing happens through cancel, confirm or back.
                stickerHeader.setChecked(!stickerHeader.isChecked());
                gifHeader.setChecked(false);

                panelGif.setVisibility(View.GONE);

                showStickerPanel(panelSticker, null, null);
            }
        });
		
        gifHeader.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerHeader.setChecked(false);

                gifHeader.setChecked(!gifHeader.isChecked());

                panelSticker.setVisibility(View.GONE);
                showGifPanel(panelGif, null, null);
            }
        });

        picFrameHeader.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                stickerHeader.setChecked(false);

                gifHeader.setChecked(false);
                picFrameHeader.setChecked(!picFrameHeader.isChecked());

                panelSticker.setVisibility(View.GONE);

                initFrameList(panelFrame);
            }
        });

	}

	/**
	 * Sets up the bottom sheets tab. panelView starts out as panel_frames, so the handler's early
	 * return applies until panelView is reassigned elsewhere.
	 */
	@Override
	protected void onPanelReady(View rootView) {
	final View panelFrame=panelView=rootView.findViewById(R.id.panel_frames);
	
	final int sheetsId[]={R.string.sheets};

	final LinearLayout menuBar=(LinearLayout) rootView.findViewById(R.id.bar_menu);

	final CheckedTextView textSheets = (CheckedTextView) rootView.findViewById(R.id.text_sheets);
	textSheets.setTag(Integer.valueOf(sheetsId[0]));
	
	textSheets.setOnClickListener(new	OnClickListener(){
		@Override
		public void onClick(View v) {
		Animation slideIn=AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
		
		final CheckedTextView tabBtn=(CheckedTextView)v;
		// The tab's tag is the Integer string resource id set above, compared against R.string.sheets.
		final int resId=(Integer)tabBtn.getTag();
		if(resId==sheetsId[0])
		{
			// The early return also skips setChecked, so the tab's checked state is left as it
			// was.
			if(panelView!=null&&panelView==panelFrame)
					return;
			dismissPanel(menuBar);

			panelFrame.setVisibility(View.VISIBLE);
			panelFrame.setAnimation(slideIn);
			
			panelView=panelFrame;
			
		}

		tabBtn.setChecked(true);
	}});
}

	/**
	 * Back closes the sticker panel first, then the frame panel, and returns true when it closed
	 * one. Otherwise the base class decides.
	 */
	@Override
	public boolean onBackPressed() {
		if(stickerHeader!=null&&stickerHeader.isChecked()){
			stickerHeader.setChecked(false);
			
			panelLayout.findViewById(R.id.panel_sticker).setVisibility(View.GONE);
			panelLayout.setVisibility(View.GONE);
			setRightVisible(true);
		}else if(picFrameHeader!=null&&picFrameHeader.isChecked()){
			picFrameHeader.setChecked(false);
			
			panelLayout.findViewById(R.id.panel_pic_frame).setVisibility(View.GONE);
		}else{
			return super.onBackPressed();
		}
    	return true;
	}
	/**
	 * Grid adapter over a list of file paths. An empty entry draws the add icon, a directory draws
	 * a folder, a GIF plays through GifMovieView and other images load as cached thumbnails.
	 */
	private class StickerAdapter extends BaseAdapter {

		private Context context;
		private List<String> items;
		private int itemSize=48;
		private boolean thumbnail=true;
		/**
		 * -1 means no selection; setItems resets to it.
		 */
		private int selectedPosition=-1;
		private DiskCachedBitmapLoader imageLoader;
		private LayoutInflater inflater;
		public StickerAdapter(Activity context,List<String> items,boolean thumbnail,int itemSize) {
			super();
			
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context=context;
			this.items = items;
			this.thumbnail=thumbnail;
			this.itemSize=itemSize;
			// Each adapter gets its own loader sized to the cell.
			this.imageLoader=createImageCache(context,itemSize,itemSize);
		}

		
		public int getSelectedPosition() {
			return selectedPosition;
		}


		/**
		 * Invalidating forces every cell to rebind, so the border moves to the new position.
		 */
		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
			this.notifyDataSetInvalidated();
		}
		
		/**
		 * The adapter keeps the given list itself, so removals made in delete mode change the
		 * fragment's list too.
		 */
		public void setItems(List<String> items){
			this.selectedPosition=-1;
			this.items=items;
			this.notifyDataSetInvalidated();
		}
		
		private boolean deleteMode=false;
		/**
		 * Flips visibility of the red remove icon on every cell.
		 */
		public void toggleDeleteMode(){
			deleteMode=!deleteMode;
			this.notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return items==null?0:items.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end, and a null list, give null, which callers treat as the
			// add slot.
			return items==null||position>=items.size()?null:items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final View v;
			
			// New cells are inflated at itemSize by itemSize and their child views cached in a
			// ViewHolder; recycled cells reuse that holder.
			if(convertView==null){
				
				v = inflater.inflate(R.layout.item_sticker_view, parent, false);

				v.getLayoutParams().width=itemSize;
				v.getLayoutParams().height=itemSize;

				v.setBackgroundResource(0);
				holder=new ViewHolder();
				holder.movieView=(GifMovieView)v.findViewById(R.id.movieView);
				holder.imageView=(ImageView)v.findViewById(R.id.imageView);
				holder.imageView.setScaleType(ScaleType.FIT_CENTER);
				holder.removeView=(ImageView)v.findViewById(R.id.removeView);
				holder.nameView=(TextView)v.findViewById(R.id.textName);
				holder.nameView.setVisibility(View.GONE);
				holder.selectedView=(CheckedTextView)v.findViewById(R.id.selected);
				v.setTag(holder);
			}else{
				v=convertView;
				holder=(ViewHolder)v.getTag();
			}
			TextView textName=(TextView)holder.nameView;
									
			if(!thumbnail){
				textName.setVisibility(View.GONE);
			}else{
				textName.setVisibility(View.GONE);

			}
			
			final String imagePath = (String)getItem(position);
			
			// The null or empty entry shows the add icon.
			if(TextUtils.isEmpty(imagePath))
			{
				holder.imageView.setImageResource(R.drawable.icon_add);
			}
			else
			{
				File imageFile=new File(imagePath);
				
				if(imageFile.isDirectory())
				{
					String fileName=imageFile.getName();

					if("..".equals(fileName)){
						holder.imageView.setImageResource(R.drawable.folder);
					}else{
						holder.imageView.setImageResource(R.drawable.folder);
						
						textName.setVisibility(View.VISIBLE);
					    // A folder named ".stickers" (any case) is labelled "sample"; other
					    // folders show their own name.
					    textName.setText((".stickers".equalsIgnoreCase(fileName))?"sample":fileName);
					}
						

					textName.setVisibility(View.VISIBLE);
				}else if(FileUtil.isGifFile(imageFile)){
					FileInputStream inputStream=null;
					try{
						inputStream = new FileInputStream(new File(imagePath));
						
						byte[] data=GifTempUtil.readStreamToBytes(inputStream);
						
						Movie movie=Movie.decodeByteArray(data, 0, data.length);
						
						if(movie!=null)
							holder.movieView.setMovie(movie);

						holder.movieView.setVisibility(View.VISIBLE);

					}catch(Exception e){
						e.printStackTrace();
					}finally{
						ImageUtil.closeSilently(inputStream);
					}
				}
				else
				{
					// Other images load through the disk-cached loader, keyed by the file URI
					// string.
					Uri imageUri = Uri.fromFile(new File(imagePath));
					
					imageLoader.loadImage(holder.imageView, imageUri.toString());
				}
			}

		    // Only the selected cell gets the border background.
		    holder.imageView.setBackgroundResource(selectedPosition!=position?R.color.transparent:R.drawable.shape_border);
		    
		    if(this.deleteMode)
		    {
		    	holder.removeView.setVisibility(View.VISIBLE);
		    }else{
		    	holder.removeView.setVisibility(View.GONE);
		    }
		    
		    // The remove icon's tag carries this cell's path, so the listener reads the path bound
		    // at click time.
		    holder.removeView.setTag(imagePath);
		    
		    holder.removeView.setImageResource(R.drawable.cross_red);
		    holder.removeView.setBackgroundResource(0);

		    holder.removeView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(final View deleteView) {
					final String deletePath=(String)deleteView.getTag();
					if(TextUtils.isEmpty(deletePath))
						return;
						
					// On success the deleted path is removed from the adapter's list and the grid
					// refreshes; failure leaves the list unchanged.
					ResultCallback delListener=new ResultCallback() {

						public void onDeleted(String path) {
							items.remove(deletePath);
							stickerAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(Throwable e) {
						}

						@Override
						public void onSuccess(Object result) {
							onDeleted((String)result);
						}

					};
					
					PrefsDialogHelper.showDeleteDialog(context, null, deletePath, false,delListener);							
					
					
			}}); 

			return v;
		}

		/**
		 * Caches the child views of one inflated cell.
		 */
		private class ViewHolder{
		    public GifMovieView movieView;
			public ImageView imageView;
			public ImageView removeView;
			public TextView nameView;			
			public CheckedTextView selectedView;
		}
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.frag_deco_sticker;
	}

	@Override
	protected String getDecoType() {
		return "sticker";
	}
	
	/**
	 * Builds the four path lists, then opens the sticker panel when no item is already selected.
	 */
	@Override
	protected void onFramesReady() {
		setTitle(R.string.deco_sticker);

		
		sampleStickers=new ArrayList<String>();
		userStickers=new ArrayList<String>();
		gifFiles=new ArrayList<String>();
		picFrames=new ArrayList<String>();

		// first user entry opens the album
		userStickers.add(null);


		
		sampleStickers=GifApp.loadStickerPaths(getActivity());

		// Imported images live in the ".user" folder of the stickers directory, the same folder
		// onActivityResult writes to.
		userStickers.addAll(listMediaPaths(GifApp.getStickersDir()+".user", false));

		String userDir=GifApp.getStickersDir();

		userDir=GifApp.getGifconDir();

		// dirOnly true makes listMediaPaths keep only .gif files.
		gifFiles.addAll(listMediaPaths(userDir, true));

		if(selectedItem==null){
			showStickerPanel(panelLayout.findViewById(R.id.panel_sticker), null, null);
		}
	}

	/**
	 * Handles the album pick. The chosen image is decoded, rotated by its recorded rotation, and
	 * saved under a unique name in the user sticker folder.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		
		AppLogger.info(TAG, " onActivityResult %d, %d, %s", requestCode,resultCode,resultIntent);
		
		if (requestCode == 7 && resultCode == Activity.RESULT_OK
				&& resultIntent != null) {
			final Uri fileUri=resultIntent.getData();
			
			if(fileUri!=null)
			{
				final Uri srcUri=UriUtil.baseUri(fileUri);
				final String filePath=UriUtil.getFilePath(fileUri);
				final int degree=UriUtil.getRotation(fileUri);
				
				if(filePath!=null)
				{
					File srcFile=new File(filePath);
					// getUniqueFilePath keeps the source file name while avoiding existing files;
					// null stops the import.
					final String destPath=FileUtil.getUniqueFilePath(GifApp.getStickersDir()+".user/", srcFile.getName());
					
					if(destPath!=null)
					{
						// what -1 shows an invalid-image warning. Any other value selects index 1,
						// where the new sticker was inserted.
						Handler handler=new Handler()
						{
							@Override
							public void handleMessage(Message msg) 
							{
								if(msg.what==-1)
									Toast.makeText(getActivity(),R.string.WARNING_INVALID, Toast.LENGTH_LONG).show();
								else
									stickerAdapter.setSelectedPosition(1);	
							}
						};
						// The Handler is bound to the thread running onActivityResult, so this
						// decoding and file writing runs later on that same looper.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								Bitmap bitmap;
								File srcFile=new File(filePath);
								File destFile=new File(destPath);

								OutputStream output = null;
								try {
									bitmap = ImageUtil.decodeUri(2048,1048576, srcUri,getActivity().getContentResolver(),false);
									 
									AppLogger.info(TAG, " save  bitmap "+bitmap);
									bitmap = ImageUtil.rotateBitmap(bitmap, degree, true);
									
									
									output = new BufferedOutputStream(new FileOutputStream(destFile), 4096);
									 
									// PNG sources are saved losslessly at quality 100, and
									// everything else as JPEG at quality 70. The extension test is
									// case-sensitive.
									if(filePath.endsWith(".png"))
										bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
									else
										bitmap.compress(Bitmap.CompressFormat.JPEG, 70, output);
									
									output.flush();
									output.close();
									
									// The new path goes to index 1, just after the null add entry.
									userStickers.add(1, destPath);
									CheckedTextView v=(CheckedTextView)panelLayout.findViewById(R.id.text_user_sticker);
									if(v!=null)
									{
										// performClick switches the adapter to the user list,
										// which clears the selection, so the select message is
										// sent afterwards to mark the new entry.
										v.performClick();
										handler.sendEmptyMessage(0);
									}else{
										handler.sendEmptyMessage(-1);
									}
									
								} catch (Exception e) {
									handler.sendEmptyMessage(-1);
									e.printStackTrace();
								} finally{
									ImageUtil.closeSilently(output);
								}
							}
						});
					}
				}
			}
	    }
	}

	}
