/*
 * Shows the frames of the GIF being edited in a grid and lets the user select, reorder, copy,
 * hide, delete, add and export them. Every edit is made on a working list of cloned frames, which
 * is written back into the shared GifInfo only by applyChanges. The FrameEditAdapter draws that
 * list and holds the selection; taps, long presses, drags and the toolbar buttons change the
 * selection or the list through pasteFramesAt and the popup menus. New frames arrive from an album
 * picker through onActivityResult, and selected frames can be exported as JPEG files. The host
 * activity must be a GifEditActivity, since it supplies the GifInfo, the frame decoder and the
 * bitmap cache.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.BaseFragment;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.album.GifAlbumActivity;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.gifedit.tool.GifFramePlayer;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.model.cache.DiskCachedBitmapLoader;
import com.fenvidor.media.gifmaker.model.cache.ImageFetcher;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.ImageUtil;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GifFrameFragment extends BaseFragment {
    private static String TAG = GifFrameFragment.class.getSimpleName();

    /**
     * A first back press with frames selected only clears the selection. A press with nothing
     * selected leaves without writing the working list back, so edits made since the view was
     * created are discarded.
     */
    @Override
    public boolean onBackPressed() {
        if (frameAdapter.hasSelection()) {
            frameAdapter.clearSelection();
        } else {
            returnResult("frames", null);
        }
        return true;
    }

    /**
     * Replaces the shared frame list's contents with the working list, so the edited clones become
     * the GifInfo's frames before the result is returned.
     */
    @Override
    public void applyChanges() {
        gifInfo.mGifFrames.clear();
        gifInfo.mGifFrames.addAll(frames);
        returnResult("frames", null);
    }

    Activity activity;
    /**
     * Holds clones of the GifInfo frames, rebuilt in onCreateView; moves, copies, hides and
     * deletes change only this list until applyChanges.
     */
    protected ArrayList<GifFrame> frames = new ArrayList<>();// modify frames
    /**
     * Draws the frames and keeps the selection; it is handed this same list in setupGrid and given
     * it again through setFrames after frames are added.
     */
    protected FrameEditAdapter frameAdapter;
    /**
     * Frame bitmap cache of the activity's edit tool; onActivityResult uses it to load newly added
     * frames one by one.
     */
    protected DiskCachedBitmapLoader imageLoader;
    protected GifInfo gifInfo;

    /**
     * Menu item 0 starts the album picker with request code 7 and media_type 4, item 1 with
     * request code 8 and media_type 0. The picker's answer comes back through onActivityResult,
     * which turns those request codes into frames.
     */
    protected void showAddMenu(View view) {
        PopupMenu popup = new PopupMenu(context, view);
        Menu menu = popup.getMenu();
        menu.add(0, 0, 0, R.string.deco_photo);
        menu.add(0, 1, 0, R.string.gif);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setClass(activity, GifAlbumActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                switch (item.getItemId()) {
                    case 0:
                        intent.putExtra("media_type", 4);
                        intent.putExtra("is_vedio", false);
                        startActivityForResult(intent, 7);
                        break;
                    case 1:
                        intent.putExtra("media_type", 0);
                        intent.putExtra("is_vedio", false);
                        startActivityForResult(intent, 8);
                        break;
                    default:
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * The popup is anchored to the hide button and acts on the current selection: item 0 shows,
     * item 1 hides and item 2 deletes. Every branch ends by clearing the selection, except a
     * refused hide or delete.
     */
    protected void showHideMenu() {
        PopupMenu popup = new PopupMenu(activity, rootView.findViewById(R.id.text_hide));
        Menu menu = popup.getMenu();
        menu.add(0, 0, 0, R.string.show);
        menu.add(0, 1, 0, R.string.hide);
        menu.add(0, 2, 1, R.string.delete);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // This local list of selected frames hides the field of the same name, so the
                // working list has to be reached as GifFrameFragment.this.frames.
                List<GifFrame> frames = frameAdapter.getSelectedFrames();
                switch (item.getItemId()) {
                    case 0:
                        // Showing only sets the flag back to 0 on each selected frame. It does not
                        // need the two-frame check, since it can only add visible frames.
                        for (int i = frames.size(); i > 0; i--) {
                            GifFrame gifFrame = frames.get(i - 1);
                            if (gifFrame != null) {
                                gifFrame.bRemoval = 0;
                            }
                        }
                        frameAdapter.clearSelection();
                        break;
                    case 1:
                        // Hiding and deleting are refused when fewer than two frames of the
                        // working copy would keep bRemoval 0 outside the selection. When refused
                        // the toast shows and nothing changes.
                        if (visibleOutside(frames) < 2) {
                            Toast.makeText(getActivity(),
                                    R.string.msg_remove_restricted,
                                    Toast.LENGTH_LONG).show();
                            break;
                        }
                        // Hiding keeps the frames in the list and only sets their flag to 1, so
                        // they can be shown again later.
                        for (int i = frames.size(); i > 0; i--) {
                            GifFrame gifFrame = frames.get(i - 1);
                            if (gifFrame != null) {
                                gifFrame.bRemoval = 1;
                            }
                        }
                        frameAdapter.clearSelection();
                        break;
                    case 2:
                        if (visibleOutside(frames) < 2) {
                            Toast.makeText(getActivity(),
                                    R.string.msg_remove_restricted,
                                    Toast.LENGTH_LONG).show();
                            break;
                        }
                        // Deletion removes the selected frames from the working list itself. The
                        // check above counts only frames outside the selection, so with A B C D
                        // all visible, deleting B C D is refused (one left) and deleting C D is
                        // allowed (two left).
                        for (int i = frames.size(); i > 0; i--) {
                            GifFrame gifFrame = frames.get(i - 1);
                            if (gifFrame != null) {
                                GifFrameFragment.this.frames.remove(gifFrame);
                            }
                        }
                        frameAdapter.clearSelection();
                        break;
                    default:
                }
                return true;
            }
        });
        popup.show();
    }

    /** Frames of the working copy that are shown (bRemoval 0) and not in the selection. */
    private int visibleOutside(List<GifFrame> selection) {
        int count = 0;
        // Each shown frame of the working list that is not in the selection is counted once, so
        // the result ranges from 0 to the list size.
        for (GifFrame gifFrame : frames) {
            if (gifFrame.bRemoval == 0 && !selection.contains(gifFrame)) {
                count++;
            }
        }
        return count;
    }


    /**
     * Builds the export dialog. The file name field is hidden. A checkbox, checked by default,
     * adds a timestamped subfolder, and a spinner picks the base folder. OK passes the chosen
     * folder and a base name to saveFramesTo.
     */
    public void showSaveDialog() {
        final Activity activity = getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_save_gif, null);
        final Spinner spinner = (Spinner) layout.findViewById(R.id.spinner_path);
        EditText nameEdit = (EditText) layout.findViewById(R.id.edit_file_name);
        // The timestamp is formatted once, so the checkbox label, the subfolder and the fallback
        // name all share one value, such as 20240102_030405.
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        nameEdit.setVisibility(View.GONE);

        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.check_overwrite);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText(getString(R.string.new_folder) + " (" + date + ")");
        checkBox.setChecked(true);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        final String extDir = GifApp.getSettingDir();

        String curDir = extDir;
        String defaultName = date;

        // With a source path such as /a/b/clip.gif, curDir becomes /a/b and the base name becomes
        // clip. A name without a dot is kept whole. Without a source path, the settings folder and
        // the timestamp are used.
        if (gifInfo.sourcePath != null) {
            File file = new File(gifInfo.sourcePath);
            curDir = file.getParent();
            defaultName = file.getName();
            int index = defaultName.lastIndexOf(".");
            if (index != -1) {
                defaultName = defaultName.substring(0, index);
            }
        }
        defaultName = FileUtil.generateUniqueName(curDir, defaultName, ".gif");

        // The first spinner entry is the capture folder under the settings folder and the second
        // is the source's folder, or the settings folder again when there is no source.
        String[] paths = new String[]{extDir + "/capture", curDir};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, paths);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        final String finalDefaultName = defaultName;
        final String finalDate = date;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.msg_captures);
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With /a/b selected and the box checked, the frames go to /a/b/20240102_030405.
                // With the box unchecked they go straight into /a/b.
                String spinnerName = (String) spinner.getSelectedItem();
                String path = spinnerName;
                if (checkBox.isChecked()) {
                    path += "/" + finalDate;
                }
                saveFramesTo(activity, path, finalDefaultName);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Decodes each selected frame at the GIF's frame size, writes it as a JPEG at quality 100 into
     * outDir, and registers it with the MediaManager. The source rotation goes with each frame,
     * and the host must be a GifEditActivity to supply the decoder.
     */
    private void saveFramesTo(Activity activity, String outDir, String fileName) {
        GifFramePlayer editTool = ((GifEditActivity) activity).getEditTool();
        // Only the selection is exported. With nothing selected the loop writes no files, yet the
        // success toast still shows.
        List<GifFrame> frames = frameAdapter.getSelectedFrames();
        int frameRotated = gifInfo.srcRotated;

        BufferedOutputStream bos = null;

        try {
            new File(outDir).mkdirs();
            for (GifFrame frame : frames) {
                Bitmap bmp = editTool.decodeFrame(frame, gifInfo.getFrameWidth(), gifInfo.getFrameHeight());
                // String.format("%3d", 0) yields two spaces followed by 0, and this base is the
                // same for every frame; only generateUniqueName, which is given outDir, can make
                // the names of successive frames differ.
                String fileNameWithoutExt = FileUtil.generateUniqueName(outDir, fileName + String.format("%3d", 0), ".jpg");
                File out = new File(outDir, fileNameWithoutExt + ".jpg");
                bos = new BufferedOutputStream(new FileOutputStream(out), 4096);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                ContentResolver cr = activity.getContentResolver();
                // The bitmap is passed to addImage before it is recycled below, so it must stay
                // usable until this call returns.
                MediaManager.addImage(cr, fileNameWithoutExt, new Date().getTime(), null, outDir, fileNameWithoutExt + ".jpg", "image/jpg", bmp, null, new int[]{frameRotated});
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            Toast.makeText(activity, "saved at " + outDir, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(activity, R.string.WARNING_INVALID, Toast.LENGTH_LONG).show();
            AppLogger.verbose(TAG, "gif : gif.getError() ");
        } catch (Resources.NotFoundException e) {
            Toast.makeText(activity, R.string.WARNING_INVALID, Toast.LENGTH_LONG).show();
            AppLogger.verbose(TAG, "gif : gif.getError() ");
        } finally {
            // The stream is closed inside the loop on success; this second close covers a stream
            // left open when compress, flush or a later step throws.
            ImageUtil.closeSilently(bos);
        }
    }

    /**
     * Handles three cases. A result code of 1 ends the whole activity. Request codes 7 and 8 add
     * picked media as new frames. Anything else goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The output path comes from the returned path extra when there is data, and otherwise
        // from the GIF's own path; the host activity finishes with that result.
        if (resultCode == 1) {
            Intent intent = new Intent();
            if (data != null) {
                intent.putExtra("output", data.getStringExtra("path"));
            } else {
                intent.putExtra("output", gifInfo.gifPath);
            }
            activity.setResult(resultCode, intent);
            activity.finish();
        } else if (requestCode == 7
                || requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> resultUriList = new ArrayList<>();
                // Request 8 builds frames with media type 0 and request 7 with media type 2, and
                // only type 2 is checked for a PNG background below.
                int mediaType = requestCode == 8 ? 0 : 2;
                if (data != null) {
                    Uri resultUri = data.getData();
                    AppLogger.info(TAG, " resultUri  %d  ,  %s  ", mediaType, String.valueOf(resultUri));
                    if (resultUri != null) {
                        resultUriList.add(resultUri.toString());
                    } else {
                        // A result without a single data URI is read as a list in EXTRA_STREAM,
                        // and each of its entries is added.
                        ArrayList<Uri> uriArrayList = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        for (Uri uri : uriArrayList) {
                            resultUriList.add(uri.toString());
                        }
                    }
                }
                // When nothing was picked, or the data was null, the method returns before any
                // frame or source list changes.
                if (resultUriList == null || resultUriList.size() == 0) return;
                // The GifInfo is fetched again here, because this callback can run while the field
                // is still null.
                if (gifInfo == null) {
                    gifInfo = ((GifEditActivity) getActivity()).getGifInfo();
                }

                boolean pngBg = false;
                // Only the first picked URI's MIME type decides, so a mixed pick with a PNG first
                // sets the PNG background flag for every new frame.
                if (mediaType == 2) {
                    String mimeType = UriUtil.getMimeType(resultUriList.get(0));
                    if (mimeType != null && mimeType.toLowerCase().contains("png")) pngBg = true;
                }
                List<GifFrame> tempFrames = GifInfo.getGifFrames(resultUriList, mediaType, gifInfo.getFrameWidth(), gifInfo.getFrameHeight(), gifInfo.gifDelay, null, 0, 0, pngBg, 0);

                // A null result from getGifFrames leaves the working list, the grid and the source
                // list unchanged.
                if (tempFrames != null) {
                    // The picked URIs are added to the shared GifInfo at once, while the new
                    // frames stay only in the working list until applyChanges.
                    gifInfo.sourceUriList.addAll(resultUriList);

                    frameAdapter.clearSelection();
                    frames.addAll(tempFrames);
                    frameAdapter.setFrames(frames);
                    GridView gridView = (GridView) rootView.findViewById(R.id.grid_frames);
                    int firstVisiblePosition = gridView.getFirstVisiblePosition();
                    int lastVisiblePosition = gridView.getLastVisiblePosition();

                    final List<String> mUrls = new ArrayList<>();
                    for (int i = 0; i < tempFrames.size(); i++) {
                        mUrls.add(tempFrames.get(i).mFrameUri);
                    }
                    // frames are loaded one after another, each load starting the next
                    final int[] j = {0};
                    // Each callback counts one load, whether it succeeded or not, and refreshes
                    // the grid, then starts the next URL. With three URLs: loads 0, then 1 at
                    // count 1, then 2 at count 2, and at count 3 the adapter is given the list
                    // again. So at most one load is in flight at a time.
                    ImageFetcher.OnImageLoadedListener listener = new ImageFetcher.OnImageLoadedListener() {
                        @Override
                        public void onImageLoaded(Object data, boolean success) {
                            j[0]++;
                            frameAdapter.notifyDataSetChanged();
                            AppLogger.info(TAG, " OnImageLoadedListener  ", j[0], mUrls.size());
                            if (j[0] == mUrls.size()) {
                                frameAdapter.setFrames(frames);
                            } else
                                imageLoader.loadAsync(this, new Object[]{mUrls.get(j[0])});
                        }
                    };
                    // Starting at index 0 is valid only because getGifFrames returned a list; an
                    // empty list would make this get fail.
                    imageLoader.loadAsync(listener, new Object[]{mUrls.get(0)});
                }
            }

        } else {
            // Codes this fragment does not handle are passed on unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Retaining the instance keeps these fields across configuration changes, but onCreateView
     * still rebuilds the working list from the GifInfo each time it runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    /**
     * The inflated menu supplies the select-all and unselect-all items handled in
     * onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_frame, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * With no GifInfo from the host, the fragment shows a warning, returns a null result and
     * builds no view. Later handlers then have no grid or adapter to use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = this.getActivity();
        gifInfo = ((GifEditActivity) activity).getGifInfo();
        if (gifInfo == null) {
            Toast.makeText(getActivity(),
                    R.string.WARNING_INVALID,
                    Toast.LENGTH_LONG).show();
            returnResult(null, null);
            return null;
        }
        // Every call starts over from clones of the shared frames, so edits in a previous working
        // list are replaced. Cloning keeps the shared frames untouched until applyChanges.
        frames = new ArrayList<GifFrame>();
        if (gifInfo.mGifFrames != null) {
            for (GifFrame frame : gifInfo.mGifFrames) {
                frames.add(frame.clone());
            }
        }
        rootView = inflater.inflate(R.layout.frag_frames, null);
        rootView.setBackgroundColor(Color.DKGRAY);

        // The grid's column width is taken from the cache's requested width, so cells match the
        // size of the cached frame bitmaps.
        imageLoader = ((GifEditActivity) activity).getEditTool().getFrameCache();
        setupGrid(imageLoader.getReqWidth());
        return rootView;
    }

    /**
     * Sets the title and turns on both navigation sides once the view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.frame_view);
        setNavigationLeft(true);
        setNavigationRight(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the adapter and wires taps, long presses, drags and the five toolbar buttons. All of
     * them work on the same adapter and working list.
     */
    private void setupGrid(int colWidth) {
        frameAdapter = new FrameEditAdapter(activity, frames, imageLoader, colWidth);
        final GridView gridView = (GridView) rootView.findViewById(R.id.grid_frames);
        gridView.setColumnWidth(colWidth);
        gridView.setAdapter(frameAdapter);
        // The grid's selected state doubles as a mode flag: true means taps toggle selection,
        // false means the next tap or drop is a paste target. The move and copy buttons clear it.
        gridView.setSelected(true);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        gridView.setSelector(R.drawable.selector_holo_blue);
        gridView.setDrawSelectorOnTop(true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // an unselected grid means a move or copy is waiting for its target position
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (gridView.isSelected()) {
                    // The grid's checked state mirrors the adapter's, so the selector highlight
                    // stays in step with toggleSelection.
                    boolean selected = frameAdapter.toggleSelection(position);
                    gridView.setItemChecked(position, selected);
                    gridView.invalidateViews();
                } else {
                    pasteFramesAt(position);
                    gridView.setSelected(true);
                }
            }
        });
        // A long press on an unselected frame while others are selected extends the selection with
        // selectRangeTo. Otherwise it starts dragging the pressed frame, and is always consumed.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View draggedView, final int position, long id) {
                if (frameAdapter.hasSelection() && !frameAdapter.isFrameSelected(position)) {
                    frameAdapter.selectRangeTo(position);
                } else if (position > -1) {
                    // The drag carries the frame's position as text, which ACTION_DROP parses back
                    // to an index, and the dragged view as local state for ACTION_DRAG_EXITED.
                    ClipData data = new ClipData(
                            new ClipData.Item("" + position).getText(),
                            new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                            new ClipData.Item("" + position));
                    // startDragAndDrop is only available from API 24
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        draggedView.startDragAndDrop(
                                data,              // The data to be dragged
                                new View.DragShadowBuilder(draggedView),  // The drag shadow builder
                                draggedView,
                                0
                        );
                    else
                        draggedView.startDrag(data, new View.DragShadowBuilder(draggedView), draggedView, 0);
                }
                return true;
            }
        });

        // Drags are accepted only if their clip is plain text. Drops move the frames, positions
        // near the edges scroll the grid, and leaving the grid opens the show, hide and delete
        // menu.
        gridView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                boolean handled = false;
                int action = event.getAction();
                final int viewHeight = v.getMeasuredHeight();
                int desiredPos = -1; // outside of range
                final int scrollSpeed = 200;
                final int triggerHeight = 200;
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                            v.invalidate();
                            handled = true;
                        }
                        break;

                    case DragEvent.ACTION_DRAG_ENTERED:
                        v.invalidate();
                        handled = true;
                        break;

                    // With a selection, a drop pastes the whole selection where the pointer lands,
                    // just as a tap does in paste mode. Without one, it moves only the dragged
                    // frame.
                    case DragEvent.ACTION_DROP:
                        handled = true;
                        if (frameAdapter.hasSelection()) {
                            desiredPos = gridView.pointToPosition((int) event.getX(), (int) event.getY());
                            pasteFramesAt(desiredPos);
                            gridView.setSelected(true);
                        } else {
                            try {
                                // Dragging position 0 onto 2 in A B C D removes A to give B C D,
                                // then inserts at 2 to give B C A D. A drop outside any cell gives
                                // -1 and appends the frame at the end. A parse or index failure
                                // returns true with nothing changed.
                                int startPos = Integer.parseInt(event.getClipData().getItemAt(0).getText().toString());
                                GifFrame frame = frames.get(startPos);
                                desiredPos = gridView.pointToPosition((int) event.getX(), (int) event.getY());
                                if (desiredPos > frames.size() - 1) {
                                    break;
                                }
                                if (startPos != desiredPos) {
                                    frames.remove(frame);
                                    if (desiredPos < 0) desiredPos = frames.size();
                                    frames.add(desiredPos, frame);
                                    frameAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                return true;
                            }
                        }
                        v.invalidate();
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        v.invalidate();
                        boolean result = event.getResult();
                        handled = true;
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        // scroll the grid while the drag is near its bottom or top edge
                        float eventY = event.getY();
                        final int targetHeight = viewHeight;
                        // With a height of 1000, a pointer at y 850 is within 200 of the bottom
                        // and scrolls down 200 pixels over 300 ms. At y 150 the left side is 850,
                        // above 800, and it scrolls up. Between 200 and 800 nothing scrolls.
                        if (targetHeight - eventY < triggerHeight) {
                            gridView.smoothScrollBy(scrollSpeed, 300);
                        } else if (targetHeight - eventY > targetHeight - triggerHeight) {
                            gridView.smoothScrollBy(-scrollSpeed, 300);
                        }
                        handled = true;
                        break;
                    // When the drag leaves the grid with nothing selected, the dragged frame
                    // becomes the selection, so the menu opened next acts on it. A view no longer
                    // in the grid ends the handler here.
                    case DragEvent.ACTION_DRAG_EXITED:
                        if (!frameAdapter.hasSelection()) {
                            try {
                                // Only the drop carries the clip; the local state is the dragged view.
                                int startPos = gridView.getPositionForView((View) event.getLocalState());
                                frameAdapter.toggleSelection(startPos);
                            } catch (Exception e) {
                                return true;
                            }
                        }
                        showHideMenu();
                        handled = true;
                        break;
                    default:
                        AppLogger.warn(TAG, "Unknown action type received by OnDragListener.");
                        break;
                }

                return handled;
            }
        });

        // The move and copy buttons do something only when frames are selected. Their checked
        // states tell pasteFramesAt whether to move or copy, and the grid leaves selection mode
        // until a target is tapped.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                int id = view.getId();
                if (id == R.id.text_add) {
                    showAddMenu(view);
                } else if (id == R.id.text_move) {
                    if (frameAdapter.hasSelection()) {
                        gridView.setSelected(false);
                        ((android.widget.CheckedTextView) rootView.findViewById(R.id.text_move)).setChecked(true);
                        ((android.widget.CheckedTextView) rootView.findViewById(R.id.text_copy)).setChecked(false);
                        Toast.makeText(activity, "Please click a location to paste", Toast.LENGTH_LONG).show();
                    }
                } else if (id == R.id.text_copy) {
                    if (frameAdapter.hasSelection()) {
                        gridView.setSelected(false);
                        ((android.widget.CheckedTextView) rootView.findViewById(R.id.text_move)).setChecked(false);
                        ((android.widget.CheckedTextView) rootView.findViewById(R.id.text_copy)).setChecked(true);
                        Toast.makeText(activity, "Please click a location to paste", Toast.LENGTH_LONG).show();
                    }
                } else if (id == R.id.text_hide) {
                    showHideMenu();
                } else if (id == R.id.text_capture) {
                    showSaveDialog();
                }
            }
        };

        rootView.findViewById(R.id.text_add).setOnClickListener(clickListener);
        rootView.findViewById(R.id.text_move).setOnClickListener(clickListener);
        rootView.findViewById(R.id.text_copy).setOnClickListener(clickListener);
        rootView.findViewById(R.id.text_hide).setOnClickListener(clickListener);
        rootView.findViewById(R.id.text_capture).setOnClickListener(clickListener);
    }

    /**
     * A target past the last frame does nothing, keeping the selection and mode buttons as they
     * are. A negative target, such as empty space, pastes at the end. If neither mode button is
     * checked, as after a drop, the selection is moved.
     */
    private void pasteFramesAt(int desiredPos) {
        //do copying and moving into requested position
        if (desiredPos > frames.size() - 1) ;
        else {
            GifFrame newPos = null;
            List<GifFrame> frames = frameAdapter.getSelectedFrames();
            // Copying leaves the originals in place and inserts clones of the selected frames at
            // the target.
            if (((android.widget.CheckedTextView) rootView.findViewById(R.id.text_copy)).isChecked()) {
                if (desiredPos < 0) desiredPos = this.frames.size();
                // Inserting from the last selected frame back to the first at one fixed index
                // keeps the block in selection order. With B and D selected and target 1 in A B C
                // D, D' goes in first and B' next, giving A B' D' B C D.
                for (int i = frames.size(); i > 0; i--) {
                    GifFrame frame = frames.get(i - 1);
                    frame = frame.clone();
                    this.frames.add(desiredPos, frame);
                }
            } else {
                // The frame at the target is the anchor. Every other selected frame is removed
                // first, which shifts indices, so the anchor's index is looked up again
                // afterwards. Example: A B C D E with B and D selected and target 4 (E) leaves A C
                // E, the anchor sits at 2, and the pasted block gives A C B D E. With no target
                // (empty space) there is no anchor, and the block moves to the end.
                if (desiredPos >= 0) newPos = this.frames.get(desiredPos);
                for (int i = frames.size(); i > 0; i--) {
                    GifFrame frame = frames.get(i - 1);
                    if (frame != newPos) this.frames.remove(frame);
                }
                // A selected anchor is removed only after its new index is found, so the block
                // lands where it stood. With A B C D, B and C selected and target C: removing B
                // gives A C D, C sits at 1, removing C gives A D, and inserting gives A B C D.
                if (newPos != null) {
                    desiredPos = this.frames.indexOf(newPos);
                    if (frames.contains(newPos)) this.frames.remove(newPos);
                }

                if (desiredPos < 0) desiredPos = this.frames.size();
                // The moved frames are put back as clones, so the working list holds new objects
                // in place of the originals.
                for (int i = frames.size(); i > 0; i--) {
                    GifFrame frame = frames.get(i - 1);
                    frame = frame.clone();
                    this.frames.add(desiredPos, frame);
                }
            }
            // The selection and both mode buttons are reset, so the next tap in selection mode
            // starts afresh.
            frameAdapter.clearSelection();
            frameAdapter.notifyDataSetChanged();
            ((android.widget.CheckedTextView) rootView.findViewById(R.id.text_move)).setChecked(false);
            ((android.widget.CheckedTextView) rootView.findViewById(R.id.text_copy)).setChecked(false);
        }
    }

    /**
     * Select-all and unselect-all go to the adapter; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.menu_select_all) {
            frameAdapter.selectAll();
            return true;
        } else if (itemId == R.id.menu_unselect_all) {
            frameAdapter.resetSelection();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This override and the other lifecycle and menu overrides that follow add nothing beyond
     * their superclass calls.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
