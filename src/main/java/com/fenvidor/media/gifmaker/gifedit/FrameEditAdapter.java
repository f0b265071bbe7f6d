/*
 * Adapter behind a grid of GIF frame thumbnails for editing. It tracks three separate things: the
 * frame list, one highlighted position in `selected`, and an ordered multi-selection in
 * `selectedFrames`. `getView` draws each cell from these. A selected cell shows its pick-order
 * number. The highlighted cell gets a border, a frame marked for removal is darkened, and the cell
 * at `currentIndex` gets a star. The remove button flips the frame's own `bRemoval` flag, so the
 * removal state lives on the shared `GifFrame` objects rather than in the adapter. Thumbnails are
 * requested from the disk-cached loader by frame URI.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.model.cache.DiskCachedBitmapLoader;
import com.fenvidor.media.gifmaker.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class FrameEditAdapter extends BaseAdapter {

    private static String TAG = FrameEditAdapter.class.getSimpleName();

    private List<GifFrame> frames = new ArrayList<GifFrame>();
    /**
     * Set once by `disableRemoval`. While set, `getView` hides the remove button on every bound
     * cell.
     */
    private boolean removeHidden = false;
    /**
     * Single highlighted position, or -1 for none. It is independent of `selectedFrames`: a cell
     * can be highlighted without being in the multi-selection.
     */
    private int selected = -1; // 선택

    /**
     * Applied as width and height only when a cell is first inflated. Recycled cells keep the size
     * they were created with.
     */
    private int itemSize;
    private int defaultItemSize;

    /**
     * The cell whose position equals this value gets a star check mark. At -1 no cell matches.
     */
    private int currentIndex = -1;

    private DiskCachedBitmapLoader imageLoader = null;
    /**
     * Insertion order matters: a frame's position in this list plus one is the number printed on
     * its cell.
     */
    protected List<GifFrame> selectedFrames = new ArrayList<GifFrame>();
    private Activity activity;
    private ContentResolver contentResolver;
    private LayoutInflater inflater;

    public FrameEditAdapter(Activity activity, List<GifFrame> frames,
                            DiskCachedBitmapLoader loader, int aItemSize) {
        this.frames = frames;

        this.activity = activity;
        contentResolver = activity.getContentResolver();

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.itemSize = aItemSize;
        this.defaultItemSize = aItemSize;
        this.imageLoader = loader;
    }

    public void disableRemoval() {
        removeHidden = true;
    }

    public void selectPosition(int position) {
        // An empty or null list leaves the previous highlight untouched.
        if (frames == null || frames.size() == 0) {
        } else {
            // Modulo wraps positions past the end. With 5 frames, position 7 becomes 2. A negative
            // position stays negative, since Java's `%` keeps the sign, so -1 yields -1 (no
            // highlight).
            selected = position % frames.size();
        }
    }

    protected void addSelectedFrame(GifFrame frame) {
        selectedFrames.add(frame);
    }

    /**
     * A null list is ignored, but the grid is still told to redraw.
     */
    public void setFrames(List<GifFrame> frames) {
        if (frames != null)
            this.frames = frames;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    public void setCurrentIndex(int position) {
        currentIndex = position;
    }

    protected void removeSelectedFrame(GifFrame frame) {
        selectedFrames.remove(frame);
    }

    public List<GifFrame> getSelectedFrames() {
        return selectedFrames;
    }

    /**
     * When a selection exists, `position` must be a valid index into `frames`, otherwise `get`
     * throws.
     */
    public boolean isFrameSelected(int position) {
        if (!hasSelection()) {
            return false;
        } else {
            GifFrame frame = frames.get(position);
            return selectedFrames.contains(frame);
        }
    }

    /**
     * Extends the selection from the most recently added frame toward `position`, adding frames in
     * walk order and skipping those already selected. Example: with frames A–E and selection [B],
     * position 4 gives last = 1 and appends C, D, E. The selection must be non-empty, or `get(size
     * - 1)` throws.
     */
    public void selectRangeTo(int position) {
        GifFrame frame = selectedFrames.get(selectedFrames.size() - 1);
        // If that frame is no longer in `frames`, `indexOf` gives -1, so the upward loop adds
        // frames 0 through `position`.
        int last = frames.indexOf(frame);
        if (last < position) {
            for (int i = last; i < position; i++) {
                GifFrame f = frames.get(i + 1);
                if (!selectedFrames.contains(f)) {
                    addSelectedFrame(f);
                }
            }

        } else if (last > position) {
            for (int i = last; i > position; i--) {
                GifFrame f = frames.get(i - 1);
                if (!selectedFrames.contains(f)) {
                    addSelectedFrame(f);
                }
            }
        }
    }

    public boolean hasSelection() {
        return selectedFrames != null && selectedFrames.size() > 0;
    }

    public void clearSelection() {
        selectedFrames.clear();
    }

    /**
     * Returns true only when the frame ends up selected. An out-of-range position also returns
     * false, so callers cannot tell it from a deselect.
     */
    public boolean toggleSelection(int position) {
        if (frames == null || position < 0 || position > frames.size() - 1) {
            return false;
        }
        GifFrame frame = frames.get(position);
        boolean result = !selectedFrames.contains(frame);
        if (result) {
            addSelectedFrame(frame);
        } else {
            removeSelectedFrame(frame);
        }
        return result;
    }

    /**
     * Clearing first avoids duplicates. The resulting numbering follows list order.
     */
    public void selectAll() {
        selectedFrames.clear();
        selectedFrames.addAll(frames);
    }

    public void resetSelection() {
        selectedFrames.clear();
    }


    @Override
    public int getCount() {
        return frames != null ? frames.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only the lower bound is checked, so a position past the end still throws from `get`.
        return (frames != null && position >= 0) ? frames.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Represents a view holder
     *
     */
    private static class ViewHolder {

        public ImageView removeButton;
        public TextView indexText;

        public ImageView thumbnail;
        public ProgressBar progressBar;
        public CheckedTextView checkedText;

    }

    @Override
    public View
    getView(final int position, final View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_edit_frame, parent, false);
            // Sizing is done only here, so it must happen before the view is handed back for
            // reuse.
            view.getLayoutParams().width = itemSize;
            view.getLayoutParams().height = itemSize;

            holder = new ViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.imageView);
            holder.indexText = (TextView) view.findViewById(R.id.textView);
            holder.removeButton = (ImageView) view.findViewById(R.id.removeView);
            holder.checkedText = (CheckedTextView) view.findViewById(R.id.checked_text);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (frames != null && position < frames.size()) {
            final GifFrame gifFrame = frames.get(position);
            // A null frame only shows the spinner and leaves the rest of the recycled cell as it
            // was.
            if (gifFrame == null) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {

                if (removeHidden) {
                    holder.removeButton.setVisibility(View.GONE);
                }
                final ViewHolder clickHolder = holder;
                // The listener is replaced on every bind so it acts on the frame now at this
                // position, not one from an earlier use of the view.
                holder.removeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Unmarking restores the background in the same priority as binding:
                        // highlight first, then checked, then transparent.
                        if (gifFrame.bRemoval == 1) { // marked for removal
                            gifFrame.bRemoval = 0;
                            if (getSelected() == position)
                                clickHolder.checkedText.setBackgroundResource(R.drawable.shape_border_highlight);
                            else if (getSelectedFrames().contains(gifFrame))
                                clickHolder.checkedText.setBackgroundResource(R.drawable.shape_list_checked);
                            else
                                clickHolder.checkedText.setBackgroundResource(R.color.transparent);
                        } else {
                            // Counts non-null frames not yet marked. Marking is allowed only when
                            // at least two remain, so at least one frame always stays unmarked.
                            // Example: 3 frames with 2 already marked gives count 1, so a toast is
                            // shown instead.
                            int count = 0;
                            for (GifFrame f : frames) {
                                if (f != null && f.bRemoval == 0) // not marked for removal
                                    count++;
                            }
                            if (count < 2) { // limit by 2
                                Toast.makeText(activity,
                                        R.string.msg_remove_restricted,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                gifFrame.bRemoval = 1;
                                clickHolder.checkedText.setBackgroundResource(R.color.transparent_black_dark);
                            }
                        }
                    }
                });


                // The frame selected third shows "3", because `index` is 2.
                int index = getSelectedFrames().indexOf(gifFrame);
                if (index >= 0) {
                    // The highlight border wins over the checked style for a selected cell.
                    if (getSelected() == position)
                        holder.checkedText
                                .setBackgroundResource(R.drawable.shape_border_highlight);
                    else
                        holder.checkedText
                                .setBackgroundResource(R.drawable.shape_list_checked);
                    holder.checkedText.setText(Integer.toString(index + 1));

                } else {
                    // The darkened removal look only appears for unselected frames. A selected
                    // frame that is marked keeps its selection style.
                    if (gifFrame.bRemoval == 1) {
                        holder.checkedText.setBackgroundResource(R.color.transparent_black_dark);
                    } else {

                        if (getSelected() == position) {
                            // 하이라이트.
                            holder.checkedText.setBackgroundResource(R.drawable.shape_border_highlight);
                        } else {
                            holder.checkedText.setBackgroundResource(R.color.transparent);
                        }
                    }
                    // Cleared so a recycled cell does not keep a previous frame's selection
                    // number.
                    holder.checkedText.setText(null);
                }

                if (currentIndex == position) {
                    holder.checkedText.setCheckMarkDrawable(android.R.drawable.star_on);
                    holder.checkedText.setChecked(true);
                } else {
                    holder.checkedText.setCheckMarkDrawable(null);
                    holder.checkedText.setChecked(false);
                }

                // The label comes from the frame's own index, not the adapter position, so it can
                // differ from the cell's place in the grid.
                holder.indexText
                        .setText(Integer.toString(gifFrame.getIndex() + 1));
                holder.progressBar.setVisibility(View.GONE);
                imageLoader.loadImage(holder.thumbnail,
                        gifFrame.mFrameUri);
                AppLogger.info(TAG, " getView   " + gifFrame.mFrameUri.toString());
            }
        }

        return view;
    }

}
