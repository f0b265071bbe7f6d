/*
 * Shows one bucket's media as a grid of thumbnails, loaded off the UI thread by loadRunnable and
 * handed back through a Handler, which swaps the result into AlbumAdapter. A tap on a cell does
 * one of two things. In selection mode it adds the item to or removes it from a static list shared
 * by every instance, and a long press adds the whole run of cells from the last tapped anchor.
 * Otherwise it opens a viewer or editor, or returns the item to a caller that asked to pick.
 * Tapping an item's name opens a rename, delete or share menu, and a successful rename or delete
 * reloads the grid.
 */
package com.fenvidor.media.gifmaker.album;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.gifedit.GifEditActivity;
import com.fenvidor.media.gifmaker.gifedit.GifViewerActivity;
import com.fenvidor.media.gifmaker.gifedit.deco.PhotoDecoActivity;
import com.fenvidor.media.gifmaker.gifedit.video.VideoPlayerActivity;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.model.item.MediaItem;
import com.fenvidor.media.gifmaker.model.list.MediaItems;
import com.fenvidor.media.gifmaker.model.cache.ThumbnailCache;
import com.fenvidor.media.gifmaker.share.ShareActivity2;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.callback.ResultCallback;
import com.fenvidor.media.gifmaker.util.callback.SuccessCallback;
import com.fenvidor.media.gifmaker.util.tool.MenuItem2;
import com.fenvidor.media.gifmaker.util.tool.PopupMenu2;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends Fragment {

	private static final String TAG = AlbumFragment.class.getSimpleName();

	/**
	 * Type code chosen by the caller: 1 queries video, 0 queries images filtered to "image/gif",
	 * and any other value queries images. 2 also turns on selection mode in onResume, and 3 opens
	 * the item in PhotoDecoActivity.
	 */
	private int mediaType;
	private AlbumAdapter adapter;

	/**
	 * Static, so the fragment resumed last decides the mode for every instance; it is read on each
	 * tap and long press.
	 */
	protected static boolean albumVisible = false;
	/**
	 * Owned by this fragment: closed when a newer load replaces it and in onDestroy.
	 */
	private MediaItems cursorData;

	private String action;

	private Activity activity;
	private ContentResolver contentResolver;

	private GridView gridView;

	private String bucketId;

	/**
	 * Set when items are removed or the list is cleared; other classes read and reset it through
	 * the public accessors below.
	 */
	private static boolean selectionChanged = false;

	/**
	 * Static and ordered by selection, so index plus one is the number shown on a cell, and the
	 * list outlives any single fragment.
	 */
	private static List<MediaItem> selectedItems = new ArrayList<MediaItem>();

	/**
	 * The bundle keys written here are the ones onCreate reads back.
	 */
	public static AlbumFragment newInstance(int mediaType, String bucketId,
			String action) {

		AlbumFragment fragment = new AlbumFragment();

		Bundle args = new Bundle();

		args.putInt("media_type", mediaType);
		args.putString("bucket_id", bucketId);
		args.putString("action", action);
		fragment.setArguments(args);

		return fragment;
	}

	public class AlbumAdapter extends BaseAdapter {

		private Activity activity;
		private MediaItems cursor;
		private int thumbSize;
		private LayoutInflater inflater;
		private ThumbnailCache cache = null;

		public AlbumAdapter(Activity activity, MediaItems cursor,
				ThumbnailCache cache, int thumbSize) {

			this.activity = activity;
			this.inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			this.cursor = cursor;
			this.thumbSize = thumbSize;
			this.cache = cache;

		}

		/**
		 * Returns null until a cursor is set, so getView leaves a cell unbound before the first
		 * load lands.
		 */
		public MediaItem getMediaItem(int position) {

			return cursor == null ? null : cursor.getItem(position);

		}

		public void setCursor(MediaItems cursor) {

			this.cursor = cursor;
			this.notifyDataSetChanged();

		}

		@Override
		public int getCount() {

			return cursor == null ? 0 : cursor.getCount();

		}

		@Override
		public Object getItem(int position) {

			return getMediaItem(position);
		}

		/**
		 * Each row's id is its position, with negative positions mapped to 0.
		 */
		@Override
		public long getItemId(int position) {
			return position < 0 ? 0 : position;
		}

		private class ViewHolder {
			public TextView textName;
			public ImageView preview;
			public ImageView imageAction;
			public CheckedTextView selected;

		}

		/**
		 * Recycles cells through a ViewHolder stored as the view's tag. The badge shows the item's
		 * 1-based rank in the shared selection list; for example, the third item picked shows "3".
		 * Matching uses indexOf, so it follows MediaItem's equals.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;

			if (view == null) {

				view = inflater.inflate(R.layout.item_album_view, parent,
						false);

				// Each cell's height is the column width passed in as thumbSize.
				view.setLayoutParams(new GridView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, thumbSize));

				holder = new ViewHolder();

				holder.preview = (ImageView) view.findViewById(R.id.preview);
				holder.preview.setAdjustViewBounds(false);
				holder.imageAction = (ImageView) view
						.findViewById(R.id.imageAction);
				holder.textName = (TextView) view.findViewById(R.id.textName);
				holder.selected = (CheckedTextView) view
						.findViewById(R.id.selected);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			MediaItem item = getMediaItem(position);

			if (item != null) {

				int pos = getSelectedItems().indexOf(item);
				if (pos < 0) {
					holder.selected.setChecked(false);
					holder.selected.setText(null);
					holder.selected.setBackgroundResource(R.color.transparent);
				} else {
					holder.selected.setChecked(true);
					holder.selected.setText(Integer.toString(pos + 1));
					holder.selected.setBackgroundResource(R.color.transparent_black);
				}

				if (holder.preview != null) {

					String path = item.getThumbnailPath();
					if (path != null) {

						// The path is passed to the shared thumbnail cache, which fills the
						// ImageView.
						cache.loadImage(holder.preview, new Object[]{path});

					} else {

						holder.preview.setImageResource(R.drawable.empty_photo);

					}

				}

				holder.textName.setText(item.getName());

				// The listener is set again on every bind, so a recycled cell always opens the
				// menu for its current position.
				holder.textName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showItemMenu(v, position);

					}

				});

			}

			return view;

		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}

	private ThumbnailCache cache;

	/**
	 * Returns null rather than an empty list when nothing is selected. Each URI carries the item's
	 * size, rotation, path, MIME type and video flag, appended by UriUtil.
	 */
	public static ArrayList<Uri> getSelectedUris(Activity activity) {

		ArrayList<Uri> uriList = null;

		if (selectedItems != null && selectedItems.size() != 0) {

			uriList = new ArrayList<Uri>();

			for (MediaItem album : selectedItems) {

				Uri uri = UriUtil.appendMediaOptions(album.getUri(),
						album.getWidth(), album.getHeight(), album.getRotation(),
						album.getPath(), album.getMimeType(),
						album.isVideo());

				uriList.add(uri);

			}

		}

		return uriList;

	}

	private static void addSelected(MediaItem album) {

		selectedItems.add(album);

	}

	/**
	 * Empties the list from the end and returns true only if something was removed, marking the
	 * selection as changed in that case.
	 */
	public static boolean clearSelected() {

		boolean flag = false;

		if (selectedItems != null && !selectedItems.isEmpty()) {

			int size2 = selectedItems.size() - 1;

			while (size2 >= 0) {

				MediaItem item = selectedItems.remove(size2);

				size2--;

			}

			selectionChanged = true;
			flag = true;

		}

		return flag;

	}

	/**
	 * flag is the grid's checked state for the cell after the tap. False removes the item and
	 * marks a change, true appends it, and the method always returns true.
	 */
	private static boolean toggleSelected(boolean flag, MediaItem item) {

		if (flag == false) {

			selectionChanged = true;

			removeSelected(item);

		} else {

			addSelected(item);

		}

		return true;

	}

	private static void removeSelected(MediaItem item) {

		selectedItems.remove(item);

	}

	public static boolean isSelectionChanged() {
		return selectionChanged;
	}

	public static void clearSelectionChanged() {
		selectionChanged = false;
	}

	static boolean isAlbumVisible() {

		return albumVisible;
	}

	private static List<MediaItem> getSelectedItems() {

		return selectedItems;
	}

	/**
	 * Clears only the grid's own checked positions and redraws; the static selection list is left
	 * as it is.
	 */
	public void resetGrid() {
		if (gridView != null) {
			gridView.clearChoices();
		}

		if (adapter != null) {
			adapter.notifyDataSetInvalidated();
		}
	}

	public void refreshData(Activity activity, boolean force) {

		this.activity = activity;

		// With force the loader below runs again and swaps the cursor; otherwise the existing data
		// is only redrawn.
		AppLogger.info(TAG, " refreshData %s  %s  %s ", cursorData, adapter,
				force);

		// A load also starts without force when nothing has been loaded yet.
		if (force || cursorData == null)
			new Thread(loadRunnable).start();
		else if (adapter != null) {
			adapter.notifyDataSetInvalidated();

		}

	}

	/**
	 * Created with the looper of the thread that builds the fragment, so posted results run there
	 * rather than on the loader thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Checked by the posted callback, so a load that finishes after onDestroy closes its result
	 * instead of installing it.
	 */
	private boolean destroyed = false;

	/**
	 * Can be started several times at once (view creation, refresh, rename, delete); each run
	 * posts its own result, and the one posted last stays installed.
	 */
	Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {

			// Filled lazily because refreshData can supply a new activity before onCreateView has
			// run.
			if (contentResolver == null) {

				contentResolver = activity.getContentResolver();

			}

			final MediaItems result;

			if (mediaType == 1) {

				result = MediaManager.queryMedia(
						contentResolver, MediaManager.Scope.ALL, 2, 3,
						bucketId);

			} else if (mediaType == 0) {

				result = MediaManager.queryMedia(
						contentResolver, MediaManager.Scope.ALL, 1, 3,
						bucketId, "image/gif");

			} else {

				result = MediaManager.queryMedia(
						contentResolver, MediaManager.Scope.ALL, 1, 3,
						bucketId);

			}

			handler.post(new Runnable() {

				@Override
				public void run() {

					if (destroyed) {
						if (result != null) {
							result.close();
						}
						return;
					}

					// Closes the previous cursor only when it is a different object, so the cursor
					// being installed stays open.
					if (cursorData != null && cursorData != result) {
						cursorData.close();
					}
					cursorData = result;

					// If no adapter exists yet, one is created around the fresh data.
					if (adapter == null) {

						int size = GifApp
								.getColumnWidth(activity);

						adapter = new AlbumAdapter(activity,
								cursorData, cache, size);

					} else {

						adapter.setCursor(cursorData);

					}

				}

			});

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLogger.info(TAG, " onCreate ");

		super.onCreate(savedInstanceState);

		// Retained across configuration changes, so fields and the open cursor stay with the same
		// instance.
		setHasOptionsMenu(true);

		setRetainInstance(true);

		Bundle b = getArguments();

		// Arguments take precedence over saved state; the saved state is used only when no
		// arguments are present.
		if (b != null) {

			mediaType = b.getInt("media_type");
			bucketId = b.getString("bucket_id");
			action = b.getString("action");

		} else if (savedInstanceState != null) {

			mediaType = savedInstanceState.getInt("media_type");
			bucketId = savedInstanceState.getString("bucket_id");
			action = savedInstanceState.getString("action");

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		AppLogger.info(TAG, " onCreateView ");

		View v = inflater.inflate(R.layout.frag_grid, container, false);
		activity = getActivity();
		contentResolver = activity.getContentResolver();

		cache = GifApp.getThumbnailCache(activity);

		int size = GifApp.getColumnWidth(activity);

		// Starts with no cursor, so the grid is empty until the loader posts its result.
		adapter = new AlbumAdapter(activity, null, cache, size);

		gridView = (GridView) v.findViewById(R.id.gridView1);

		gridView.setAdapter(adapter);

		// With multiple choice the grid flips a cell's checked state itself before the click
		// listener runs, and the listener reads that new state.
		gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);

		// The "waiting" text is added to the grid's parent and shown while the adapter count is 0.
		TextView empty_text = new TextView(activity);
		empty_text.setText(R.string.waiting);
		empty_text.setGravity(Gravity.CENTER);
		((ViewGroup) gridView.getParent()).addView(empty_text,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		gridView.setEmptyView(empty_text);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Ignores clicks beyond the loaded data, for example when the cursor is still
				// null.
				if (cursorData != null && position < cursorData.getCount()) {

					MediaItem item = cursorData
							.getItem(position);

					if (AlbumFragment.isAlbumVisible()) {

						SparseBooleanArray array = gridView
								.getCheckedItemPositions();

						// Looks up the tapped position in the grid's checked positions, which
						// already hold the toggled value.
						boolean flag = AlbumFragment
								.toggleSelected(
										array.valueAt(array.indexOfKey(position)),
										item);

						// toggleSelected always returns true, so every tap becomes the anchor for
						// the next long press.
						if (flag) {

							lastSelectedPosition = position;

						}

						adapter.notifyDataSetInvalidated();

						// The activity's right-hand control is shown only while at least one item
						// is selected.
						if (AlbumFragment.getSelectedItems() != null
								&& !AlbumFragment.getSelectedItems().isEmpty()) {

							((GifAlbumActivity) AlbumFragment.this
									.getActivity()).setRightVisible(true);

						} else {

							((GifAlbumActivity) AlbumFragment.this
									.getActivity()).setRightVisible(false);

						}

					} else {

						// File.length() returns 0 for a missing file as well as an empty one, so
						// both cases show the error and stop.
						File file = new File(item.getPath());
						if(file.length() == 0){
							
							Toast.makeText(AlbumFragment.this.getActivity(),
									getString(R.string.ERROR_NO_FILE),
									Toast.LENGTH_SHORT).show();
							return;
						}
						
						Uri uri = UriUtil.appendMediaOptions(
								item.getUri(), item.getWidth(),
								item.getHeight(), item.getRotation(),
								item.getPath(), item.getMimeType(),
								mediaType == 1);

						Intent intent = new Intent();

						intent.setData(uri);

						// A picking caller receives the URI as its result, and this activity
						// closes.
						if (Intent.ACTION_PICK.equals(action)) {

							activity.setResult(Activity.RESULT_OK, intent);

							activity.finish();

						} else {

							if (mediaType == 1) {

								intent.setClass(activity,
										VideoPlayerActivity.class);

							} else if (mediaType == 0) {

								intent.setClass(activity,
										GifViewerActivity.class);

							} 
							else if(mediaType == 3)
							{
								intent.setClass(activity,
										PhotoDecoActivity.class);
							}
							else {

								intent.setClass(activity,
										GifEditActivity.class);

							}

							// The extra key is spelled "is_vedio", so receivers must read it under
							// that name.
							intent.putExtra("is_vedio", (mediaType == 1));
							// Started through the host activity with request code 22, so the
							// activity, not this fragment, receives the result.
							AlbumFragment.this.getActivity().startActivityForResult(intent,22);
							AlbumFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_rignt, R.anim.slide_out_left);
						}

					}

				}

			}

		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Works only in selection mode and after a tap has set an anchor; otherwise the
				// long press is not consumed.
				if (AlbumFragment.isAlbumVisible() && lastSelectedPosition >= 0) {

					SparseBooleanArray array = gridView
							.getCheckedItemPositions();

					int i;
					int direction;

					if (position > lastSelectedPosition) {

						direction = 1;

					} else {

						direction = -1;

					}

					// 드래그 중간 위치에 해당되는 모든 아이템을 선택
					// 주의 : 초기 클릭 위치는 이미 선택되어 있음

					i = lastSelectedPosition;

					// Walks from the last anchor toward the long-pressed cell, skipping the anchor
					// itself but including the end cell. Example: anchor 3, press 6 adds 4, 5 and
					// 6; anchor 6, press 2 adds 5, 4, 3 and 2. Cells the grid already reports as
					// checked are skipped; each added cell is checked in the grid too, so a later tap on it
					// removes it.
					while (i != position) {

						i += direction;

						if (!array.get(i)) {

							MediaItem album = AlbumFragment.this.cursorData
									.getItem(i);
							AlbumFragment.addSelected(album);
							gridView.setItemChecked(i, true);

						}

					}

					// Moves the anchor to the pressed cell, so the next long press extends from
					// there.
					lastSelectedPosition = position;

					return true;

				}

				return false;

			}

		});

		return v;

	}

	/**
	 * Stays at -1 until the first tap in selection mode, which keeps long press inactive until
	 * then.
	 */
	private int lastSelectedPosition = -1;

	@Override
	public void onDestroy() {

		// Set before closing the cursor, so any load still pending discards its result instead of
		// replacing the closed data.
		destroyed = true;
		if (cursorData != null) {

			cursorData.close();

		}

		if (cache != null) {

			// Clears the memory cache of the thumbnail cache obtained from GifApp.
			cache.clearMemoryCache();

		}

		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only type 2 enables selection mode; resuming any other type turns it off for every
		// instance.
		albumVisible = (mediaType == 2);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putSerializable("media_type", mediaType);
		outState.putString("bucket_id", bucketId);
		outState.putString("action", action);

		super.onSaveInstanceState(outState);

	}

	@Override
	public void onStart() {
		AppLogger.info(TAG, " onStart ");

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		AppLogger.info(TAG, " onViewCreated ");
		super.onViewCreated(view, savedInstanceState);

		// Every time a view is created, a fresh load starts for it.
		new Thread(loadRunnable).start();

	}

	/**
	 * Menu ids 1, 2 and 3 mean rename, delete and share. position is captured when the cell is
	 * bound, and the item is read from the current cursor only when an entry is chosen.
	 */
	protected void showItemMenu(View anchor, final int position) {

		PopupMenu2 menu = new PopupMenu2(getActivity(), anchor);

		menu.addItem(0, 1, 0, R.string.rename);

		menu.addItem(0, 2, 0, R.string.delete);

		menu.addItem(0, 3, 0, R.string.share);

		menu.setItemClickListener(new PopupMenu2.ItemClickListener() {

			@Override
			public boolean onItemClick(MenuItem2 item) {

				MediaItem mediaItem = cursorData.getItem(position);

				switch (item.getItemId()) {

				case 1: {

					PrefsDialogHelper.showRenameDialog(getActivity(), mediaItem.getUri(),
							mediaItem.getPath(), new SuccessCallback() {

								public void onRenamed(String newPath) {

									// A null new path is treated as no rename, so the grid is
									// reloaded only when a path comes back.
									if (newPath != null) {

										new Thread(loadRunnable).start();

									}

								}

								@Override
								public void onSuccess(Object result) {

									onRenamed((String) result);

								}

							});
					

					break;

				}

				case 2: {

					PrefsDialogHelper.showDeleteDialog(getActivity(), mediaItem.getUri(),
							mediaItem.getPath(), false, new ResultCallback() {

								public void onDeleted(String path) {

									if (path != null) {

										new Thread(loadRunnable).start();

									}

								}

								@Override
								public void onFailure(Throwable e) {
									
								}

								@Override
								public void onSuccess(Object result) {

									// The callback's result is treated as the deleted path, and a
									// non-null path triggers a reload.
									onDeleted((String) result);

								}

							});
					break;

				}
				case 3: {
					Intent intent = new Intent();
					intent.setClass(AlbumFragment.this.getActivity(),
							ShareActivity2.class);
					// Passes the item's URI as a string, along with its path, rotation and this
					// fragment's type code; ShareActivity2 is started with request code 14.
					intent.putExtra("uri", mediaItem.getUri().toString());
					intent.putExtra("path", mediaItem.getPath());
					intent.putExtra("rotate", mediaItem.getRotation());
					intent.putExtra("media_type", AlbumFragment.this.mediaType);

					AlbumFragment.this.getActivity().startActivityForResult(
							intent, 14);
					AlbumFragment.this.getActivity().overridePendingTransition(
							R.anim.slide_in_rignt, R.anim.slide_out_left);
					break;

				}

				}

				return true;

			}

		});

		menu.show();

	}

}
