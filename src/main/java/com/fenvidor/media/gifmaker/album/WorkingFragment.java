/*
 * Lists the user's saved or temporary GIF work files from the app's work directory in a one-column
 * grid and routes each row to a preview, the editor, deletion or sharing. setSourceMode picks the
 * file suffix, clears workPaths and starts loadFilesTask on a new thread. That task lists and
 * sorts the files, then posts the new list to the main thread, where it is copied into workPaths
 * and given back to the adapter. The adapter holds workPaths itself, so changes to that list
 * change the rows. A preview reports back through onResult, and the editor's result under request
 * code 22 can trigger a reload.
 */
package com.fenvidor.media.gifmaker.album;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.common.PreviewFragment;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.share.ShareActivity2;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.callback.ResultCallback;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkingFragment extends Fragment implements PreviewFragment.ResultListener {
	
	/**
	 * Serves as the log tag and as the transaction tag of the preview fragment.
	 */
	private final static String TAG = WorkingFragment.class.getSimpleName();
	
	/**
	 * The position stored here is read back in onCreate and passed to setSourceMode, where 0
	 * selects "gmd" works and any other value selects "temp" works.
	 */
	public static WorkingFragment newInstance(int position) {
		WorkingFragment f = new WorkingFragment();
		Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
		return f;
	}

	/**
	 * Holo Light wrapper built in onCreateView; the adapter's inflater and every row popup menu
	 * use it.
	 */
	protected Context themedContext;
    private GridView gridView;
    private WorkingAdapter adapter;
    /**
     * Passed as the same list object to the adapter, so it must be changed only on the main
     * thread, as loadFilesTask does by posting its result.
     */
    private List<String> workPaths = new ArrayList<>();
    private int position = 0;
    /**
     * Used for the file name match in loadFilesTask, for the choice between tap actions and for
     * which row menu entries appear.
     */
    private String fileSuffix = "gmd";
	
	/**
	 * Chooses the editor by the file's name, not its directory: a work whose name starts with
	 * "deco" opens PhotoDecoActivity, and any other opens GifEditActivity. Request code 22 is the
	 * one onActivityResult checks for a refresh.
	 */
	private void openEditor(String fileName){
		Intent intent = new Intent();
		intent.putExtra("workPath", fileName);
		File file = new File(fileName);
		String name = file.getName();
		if(name != null && name.startsWith("deco")){
			intent.setClass(getActivity(), com.fenvidor.media.gifmaker.gifedit.deco.PhotoDecoActivity.class);
		} else {
			intent.setClass(getActivity(), com.fenvidor.media.gifmaker.gifedit.GifEditActivity.class);
		}
		startActivityForResult(intent, 22);
	}
	
	/**
	 * Request code 14 has no case in onActivityResult, so its result goes straight to the
	 * superclass.
	 */
	private void shareWork(String uri, String path){
		if(uri == null || path == null) return ;
		Intent intent = new Intent();
		intent.setClass(getActivity(), ShareActivity2.class);
        intent.putExtra("uri", uri);
        intent.putExtra("path", path);
        intent.putExtra("rotate", 0);
        startActivityForResult(intent, 14);
	}
	
	/**
	 * Reads and decrypts the work file, parses it into a GifInfo and looks up the media store URI
	 * of its output GIF. If no media row is found, nothing is shown. Any read or parse error is
	 * printed and the tap does nothing.
	 */
	private void previewWork(String fileName){
		try {
			String workAsString = FileUtil.readEncryptedFile(getActivity(), fileName, null);
			GifInfo info = GifInfo.parseJson(workAsString);
			String path = info.gifPath;
			Uri uri = MediaManager.getContentUri(getActivity().getContentResolver(), (String) null, path);
			if(uri != null){
				// Added with no container view and with this fragment as target, so the preview's
				// choice comes back through onResult.
				Fragment preview = PreviewFragment.newInstance(uri.toString(), path, fileName);
				preview.setTargetFragment(this, 0);
				getFragmentManager().beginTransaction().add(preview, TAG).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResult(String uri, String path, String workPath) {
		if(uri != null && path != null) this.shareWork(uri, path);
		if(workPath != null) this.openEditor(workPath);
	}
	
	/**
	 * Clearing before the thread starts empties the grid right away; the rows come back only once
	 * the posted result runs on the main thread.
	 */
	public void setSourceMode(int op){
		if(op == 0){
			fileSuffix = "gmd";
		} else {
			fileSuffix = "temp";
		}
		workPaths.clear();
		new Thread(loadFilesTask).start();
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       switch (requestCode) {
           case 3:
               if (resultCode == Activity.RESULT_OK) {
                   final ArrayList<Parcelable> imageUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                   if (imageUris == null || imageUris.size() == 0) return;
                   Intent i = new Intent();
                   i.setClass(getActivity(), com.fenvidor.media.gifmaker.gifedit.GifEditActivity.class);
                   i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                   startActivityForResult(i, 22);
               }
               break;
           case 22:
               if (resultCode == Activity.RESULT_OK && data != null) {
            	   // With is_refresh set, the editor's result reloads the list in the current
            	   // mode, so new or changed work files appear.
            	   boolean refresh = data.getBooleanExtra("is_refresh",false);
            	   if(refresh){
            		   setSourceMode(position);
            	   }
               }
               break;
           default:
               super.onActivityResult(requestCode, resultCode, data);
       }
    }
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps workPaths, fileSuffix and position across configuration
        // changes; the view and the adapter are rebuilt in onCreateView.
        setRetainInstance(true);
        Bundle bundle = this.getArguments();
        // Needs the arguments set by newInstance; without them the bundle is null.
        position = bundle.getInt("position");
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        themedContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
        View root = inflater.inflate(R.layout.frag_grid, container, false);
        
        Activity act = getActivity();
        int width = GifApp.getColumnWidth(act);
        gridView = (GridView)root.findViewById(R.id.gridView1);
        gridView.setNumColumns(1);
        adapter = new WorkingAdapter(themedContext, workPaths, width);
        gridView.setAdapter(adapter);
        
        // The empty view goes into the grid's parent so the grid can swap to it whenever the
        // adapter reports zero rows.
        TextView emptyView = new TextView(act);
        emptyView.setText(R.string.msg_empty);
        emptyView.setGravity(Gravity.CENTER);
        
        ViewGroup parent = (ViewGroup)gridView.getParent();
        parent.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridView.setEmptyView(emptyView);
        
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				String path = (String) adapter.getItem(position);
				// Saved works open a preview on tap, while temporary works go straight to the
				// editor.
				if(fileSuffix == "gmd"){
					previewWork(path);
				} else {
					openEditor(path);
				}
			}
        });
        
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
				String path = (String) adapter.getItem(position);
				openEditor(path);
				// Consumed, so the grid does not also deliver a tap (preview) for this row.
				return true;
			}
		});
        
        
        return root;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading starts after onCreateView, so the adapter already exists when the posted result
        // arrives.
        setSourceMode(position);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    
    @Override
    public void onDestroy() {
    	// Keep only the 50 most recent temporary works
    	if("temp".equals(fileSuffix) && workPaths.size() > 50){
    		for(int i = 50; i < workPaths.size(); i++){
    			String path = workPaths.get(i);
    			File file = new File(path);
    			if(file.exists()) file.delete();
    		}
    	}
        super.onDestroy();
    }
    
    /**
     * Runs on a worker thread started by setSourceMode. It lists the work dir for names ending in
     * fileSuffix, sorts them newest first, then on the main thread replaces workPaths with their
     * absolute paths and refreshes the grid.
     */
    Runnable loadFilesTask = new Runnable () {
    	@Override
		public void run() {
			// The directory is created when missing, so a first run lists an empty folder.
			final File workDir = new File(GifApp.getWorkDir());
			if (!workDir.exists()) 
				workDir.mkdirs();
			// fileSuffix is read here on the worker thread, at the moment of listing.
			File[] files = workDir.listFiles(new FilenameFilter() {
		            @Override
		            public boolean accept(File dir, String name) {
		                return name.endsWith(fileSuffix);
		            }
		    });
			// listFiles returns null when the path is not a readable directory. In that case
			// nothing is posted and the grid stays empty.
			if(files != null){
				List<File> rList = new ArrayList<File>();
				for (File file: files) {
					rList.add(file);
				}
				// If sorting throws, a toast is posted to the main thread and the files keep the
				// order listFiles gave them.
				try {
					// Newest first
					Collections.sort(rList, new Comparator<File>() {
						public int compareByModified(File file1, File file2) {
							// Positive when file2 is newer, which places file1 after it. For
							// example, file1 at 1000 ms and file2 at 2000 ms give a diff of 1000,
							// so compare returns 1 and file2 sorts first.
							long diff = file2.lastModified() - file1.lastModified();
							if (diff > 0)
								return 1;
							else if (diff == 0)
								return 0;
							else
								return -1;
						}

						@Override
						public int compare(File o1, File o2) {
							return compareByModified(o1, o2);
						}
					});
				} catch (Exception e) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), "Sort Error ",Toast.LENGTH_LONG).show();
						}
					});
					AppLogger.errorWithCause(TAG, e, " sort error ");
				}
				// The full list is built off the main thread and handed over in one post, so the
				// adapter never sees a half-filled list.
				final List<String> loaded = new ArrayList<String>();
				for (int i = 0; i < rList.size(); i++) {
					try {
						loaded.add(rList.get(i).getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						workPaths.clear();
						workPaths.addAll(loaded);
						// Before the view exists the adapter is null; then only workPaths is
						// filled, and onCreateView later hands that same list to the new adapter.
						if(adapter != null){
							adapter.setItems(workPaths);
							gridView.setAdapter(adapter);
							gridView.invalidateViews();
						}
					}
				});
			}
		}
    	
    };
    
    /**
     * Builds one row per work path with its name without extension, last-modified time, thumbnail
     * and an action button that opens the row menu.
     */
    public class WorkingAdapter extends BaseAdapter {
    	
        private LayoutInflater inflater;
        private List<String> items;
        @SuppressWarnings("unused")
		private int columnWidth;

        public WorkingAdapter (Context context, List<String> list, int width) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = list;
            this.columnWidth = width;
        }
        
        /**
         * Menu item ids 0 to 3 map to show, edit, delete and share. With needDel true, which is
         * temp mode, only edit and delete are offered. The path is read by position when an item
         * is picked, not when the menu opens.
         */
        protected void showItemMenu(View anchor, final int position, final boolean needDel){
        	PopupMenu popup = new PopupMenu(themedContext, anchor);
        	Menu menus = popup.getMenu();
        	if(!needDel)menus.add(Menu.NONE,0,Menu.NONE,R.string.show);
        	menus.add(Menu.NONE,1,Menu.NONE,R.string.edit);
        	menus.add(Menu.NONE,2,Menu.NONE,R.string.delete);
        	if(!needDel)menus.add(Menu.NONE,3,Menu.NONE,R.string.share);
        	popup.setOnMenuItemClickListener(new  PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					final String fileName = workPaths.get(position);
					final String path = (String) WorkingAdapter.this.getItem(position);
					switch(item.getItemId()){
					case 0:{
						previewWork(path);
					}break;
					case 1:{
						openEditor(path);
					}break;
					case 2:{
						try {
							// Stays null when the work file cannot be read or parsed; that case
							// takes the branch that offers only the work file for deletion.
							GifInfo info = null;
							try {
								String workAsString = FileUtil.readEncryptedFile(getActivity(), path, null);
								info = GifInfo.parseJson(workAsString);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A work that cannot be read or has no output GIF gets a delete dialog for the work file
							// alone. Otherwise the dialog also receives the result URI and GIF
							// path. In both cases a non-null result deletes the work file and
							// drops the row.
							if(info == null || info.gifPath == null){
								PrefsDialogHelper.showDeleteDialog(getActivity(), null, path, false, new ResultCallback() {
									
									// A non-null result deletes the work file and removes the row
									// at the position captured when the menu was opened.
									public void onDeleted(String result) {
										if(result != null){
											File file = new File(path);
											if(file.exists()) file.delete();
											items.remove(position);
											notifyDataSetChanged();
										}
									}

									@Override
									public void onSuccess(Object result) {
										onDeleted((String)result);
									}

									@Override
									public void onFailure(Throwable error) {
										
									}
								});
							} else {
								Uri uri = null;
								// A stored resultUri is used as it is, and the media store is
								// queried by gifPath only when it is missing.
								if(info.resultUri != null){
									uri = Uri.parse(info.resultUri);
								} else {
									// A work file written before its make has no resultUri: find the row by path.
									uri = MediaManager.getContentUri(getActivity().getContentResolver(), (String) null, info.gifPath);
								}
								PrefsDialogHelper.showDeleteDialog(getActivity(), uri, info.gifPath, true, new ResultCallback() {
										
										public void onDeleted(String result) {
											if(result != null){
												File file = new File(path);
												if(file.exists()) file.delete();
												items.remove(position);
												notifyDataSetChanged();
											}
										}

										@Override
										public void onSuccess(Object result) {
											onDeleted((String)result);
										}

										@Override
										public void onFailure(Throwable error) {
											
										}
									});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}break;
					case 3:{
						// Uses the same lookup as previewWork: with no media row for the GIF,
						// nothing is shared, and any error is only printed.
						try {
							String workAsString = FileUtil.readEncryptedFile(getActivity(), path, null);
							GifInfo info = GifInfo.parseJson(workAsString);
							String pngPath = info.gifPath;
							Uri uri = MediaManager.getContentUri(getActivity().getContentResolver(), (String) null, pngPath);
							if(uri != null){
								shareWork(uri.toString(), pngPath);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}break;
					default: break;
					}
					return true;
				}
			});
        	popup.show();
        }
        
        /**
         * The loader passes workPaths, the same list the adapter was built with, so this mostly
         * triggers a redraw.
         */
        public void setItems(List<String> items){
        	this.items = items;
        	this.notifyDataSetChanged();
        }

        public int getCount() {
            // A null list counts as zero rows, which shows the grid's empty view.
            return items == null ? 0 : items.size();
        }

        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        public long getItemId(int position) {
            // Ids are row positions, with negative positions mapped to 0.
            return position < 0 ? 0 : position;
        }
        
        @Override
        public boolean hasStableIds() {
        	return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder = null;
	    	if (convertView == null) {
	    		convertView = inflater.inflate(R.layout.item_work_view, parent, false);
	    		holder = new ViewHolder();
	    		holder.preview = (ImageView) convertView.findViewById(R.id.preview);
	    		holder.preview.setAdjustViewBounds(false);
	    		holder.nameView = (TextView)convertView.findViewById(R.id.textName);
	    		holder.descView = (TextView)convertView.findViewById(R.id.textDesc);
	    		holder.actionView = (ImageView)convertView.findViewById(R.id.imageAction);
	    		holder.progressView = (ProgressBar)convertView.findViewById(R.id.progress);
	    		holder.selectedView = (CheckedTextView)convertView.findViewById(R.id.selected);
	    		convertView.setTag(holder);
	    	} else {
	    		holder = (ViewHolder) convertView.getTag();
	    	}
	    	
	    	String fileName = (String) getItem(position);
	    	if(fileName != null){
	    		File file = new File(fileName);
		    	String time = DateFormat.format("yy/MM/dd hh:mm", file.lastModified()).toString();
		    	String name = FileUtil.getFileNameWithoutExtension(file.getName());
		    	holder.nameView.setText(name);
		    	holder.descView.setText(time);
		    	// The position is kept as a string in the button's tag and read back on click. A
		    	// recycled row therefore opens the menu for the row it shows now, not the one it
		    	// was built for.
		    	holder.actionView.setTag(Integer.toString(position));
		    	holder.actionView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int position = Integer.parseInt((String)v.getTag());
						showItemMenu(v, position, "temp".equals(fileSuffix));
					}
		    	});
		    	if(holder.preview != null){
		    		// The thumbnail is looked up under .thumbnail in the work dir with a .png
		    		// name, as GifTempUtil.saveThumbnail writes it. If decoding fails, empty_photo is shown.
		    		String previewPath = GifApp.getWorkDir() + "/.thumbnail/" + FileUtil.getFileNameWithoutExtension(fileName) + ".png";
		    		BitmapFactory.Options options = new BitmapFactory.Options();
		            // RGB_565 uses two bytes per pixel and no alpha, half the memory of ARGB_8888
		            // for each thumbnail.
		            options.inPreferredConfig = Bitmap.Config.RGB_565;
		            Bitmap bit = BitmapFactory.decodeFile(previewPath, options);
		            if(bit != null){
		            	holder.preview.setImageBitmap(bit);
		            } else {
		            	holder.preview.setImageResource(R.drawable.empty_photo);
		            }
	    		}
	    	}
	    	return convertView;
        }
        /**
         * Holds the child views looked up once per inflated row; getView fills only the preview,
         * name, description and action views.
         */
        private class ViewHolder {
        	public ImageView preview;
        	public TextView nameView;
        	public TextView descView;
        	public ImageView actionView;
        	public ProgressBar progressView;
        	public CheckedTextView selectedView;
        }
    }
}
