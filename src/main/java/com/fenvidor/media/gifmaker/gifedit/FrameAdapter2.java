/*
 * Adapts a list of GifFrame objects to row views, one per frame, with thumbnails loaded through
 * the FrameCache. Four separate marks decide how a row looks. selectedFrames is an ordered list
 * whose positions show as 1-based numbers. selectedPosition is set as a side effect of getFrame
 * and drawn as a highlight border. checkedPosition is drawn as a star. Each frame's bRemoval flag
 * is toggled by FrameClickListener from the row's remove button. setFrames is the only method here
 * that calls notifyDataSetChanged; the selection methods change only the list.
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

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.model.cache.FrameCache;

import java.util.ArrayList;
import java.util.List;

public class FrameAdapter2 extends BaseAdapter {

    private static String TAG = "FrameAdapter";
    private List<GifFrame> frames;
    private LayoutInflater inflater;
    private Activity activity;
    private ContentResolver contentResolver;
    /**
     * Once enabled it cannot be turned off here; getView then hides each row's remove button.
     */
    private boolean removeMode = false;


    /**
     * -1 until getFrame is called; setFrames does not reset it.
     */
    private int selectedPosition = -1;
    private int checkedPosition = -1;
    private FrameCache imageLoader = null;
    /**
     * Width forced on each newly inflated row; recycled rows keep the width they got then.
     */
    private int itemWidth;
    private int baseWidth;

    /**
     * Kept in selection order; getView shows each frame's place in this list plus one.
     */
    protected List<GifFrame> selectedFrames = new ArrayList<GifFrame>();

    public FrameAdapter2(Activity activity, List<GifFrame> frames, FrameCache loader, int width) {
        this.frames = frames;
        this.activity = activity;
        this.contentResolver = activity.getContentResolver();
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemWidth = width;
        this.baseWidth = itemWidth;
        this.imageLoader = loader;
    }

    public void enableRemoveMode() {
        removeMode = true;
    }

    public void setFrames(List<GifFrame> frames) {
        this.frames = frames;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return frames != null ? frames.size() : 0;
    }

    public Object getItem(int position) {
        return frames != null && position >= 0 ? frames.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores position as selectedPosition whenever it is below the frame count, even when
     * negative, but returns a frame only for 0 and up. A position at or past the count leaves
     * selectedPosition unchanged and returns null.
     */
    public GifFrame getFrame(int position) {
        GifFrame obj = null;

        if (frames != null && position < frames.size()) {
            selectedPosition = position;

            if (position >= 0) {
                obj = frames.get(selectedPosition);
            }
        }
        return obj;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setCheckedPosition(int pos) {
        this.checkedPosition = pos;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        FrameViewHolder2 holder;

        // Only freshly inflated rows get the forced width and a new holder; recycled rows reuse
        // the holder stored in their tag.
        if (convertView == null) {

            convertView = inflater.inflate(
                    R.layout.item_edit_frame,
                    parent, false);

            convertView.getLayoutParams().width = itemWidth; //assign item width

            holder = new FrameViewHolder2();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView);
            holder.label = (TextView) convertView.findViewById(R.id.textView);
            holder.removeButton = (ImageView) convertView.findViewById(R.id.removeView);
            holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.checked_text);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        } else {
            holder = (FrameViewHolder2) convertView.getTag();
        }

        if (frames != null && position < frames.size()) {
            GifFrame frame = frames.get(position);

            // A null entry shows the progress bar and leaves the rest of the row as it was last
            // bound.
            if(frame == null){
                holder.progress.setVisibility(View.VISIBLE);
            }else{

                if (removeMode) {
                    holder.removeButton.setVisibility(View.GONE);
                }

                // A new listener is bound on every call because a recycled row can now stand for a
                // different frame and position.
                holder.removeButton.setOnClickListener(new FrameClickListener(this, frame, position, holder)); //delete toggle record

                // Index of the frame in selectedFrames, or -1 when it is not selected; a frame
                // selected third gives 2 and shows "3".
                int selectionPct = this.getSelectedFrames().indexOf(frame);

                // Selection takes precedence over the removal mark: a selected frame shows the
                // highlight border at selectedPosition and the checked shape elsewhere.
                if (selectionPct >= 0) {
                    if (this.getSelectedPosition() == position) {
                        holder.checkBox.setBackgroundResource(R.drawable.shape_border_highlight);
                    } else {
                        holder.checkBox.setBackgroundResource(R.drawable.shape_list_checked);
                    }
                    holder.checkBox.setText(Integer.toString(selectionPct + 1));
                } else {
                    // For unselected frames the removal mark wins over the highlight border.
                    if(frame.bRemoval == 1){ // frame marked for removal
                        holder.checkBox.setBackgroundResource(R.color.transparent_black_dark);
                    }else if (this.getSelectedPosition() == position) {
                        holder.checkBox.setBackgroundResource(R.drawable.shape_border_highlight);
                    } else {
                        holder.checkBox.setBackgroundResource(R.color.transparent);
                    }
                    holder.checkBox.setText(null);
                }

                // Independent of selection, so a row can show both a selection number and the
                // star.
                if (this.checkedPosition == position) {
                    holder.checkBox.setCheckMarkDrawable(android.R.drawable.star_on);
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setCheckMarkDrawable(null);
                    holder.checkBox.setChecked(false);
                }
                // Shows the frame's own index plus one, which need not match the row position.
                holder.label.setText(Integer.toString(frame.getIndex() + 1));
                holder.progress.setVisibility(View.GONE);

                imageLoader.loadImage(frame.mFrameUri, holder.thumbnail);
            }
        }
        return convertView;
    }

    public List<GifFrame> getSelectedFrames() {
        return selectedFrames;
    }

    public boolean hasSelection() {
        return (selectedFrames != null && selectedFrames.size() > 0);
    }

    /**
     * With a selection, index must be valid in frames; with none it returns false without reading
     * frames.
     */
    public boolean isSelected(int index) {
        if (!hasSelection()) {
            return false;
        } else {
            GifFrame frame = frames.get(index);
            return (selectedFrames.contains(frame));
        }
    }

    public void clearSelection() {
        selectedFrames.clear();
    }

    /**
     * Extends the selection from the most recently selected frame to index, adding each frame in
     * walk order except the anchor and skipping frames already selected. E.g. an anchor at 2 and
     * index 5 add frames 3, 4 and 5, while an anchor at 5 and index 2 add 4, 3 and 2.
     * selectedFrames must not be empty. An anchor no longer in frames gives -1, so frames 0
     * through index are added.
     */
    public void selectRangeTo(int index) {
        GifFrame frame = selectedFrames.get(selectedFrames.size() - 1);

        int lastIndexSelected = frames.indexOf(frame);

        if (lastIndexSelected < index) {
            for (int i = lastIndexSelected; i < index; i++) {
                GifFrame addFrame = frames.get(i + 1);
                if (!selectedFrames.contains(addFrame))
                    this.addSelected(addFrame);
            }
        } else if (lastIndexSelected > index) {
            for (int i = lastIndexSelected; i > index; i--) {
                GifFrame addFrame = frames.get(i - 1);
                if (!selectedFrames.contains(addFrame))
                    this.addSelected(addFrame);
            }
        }
    }

    public void selectAll() {
        // Replaces the selection with every frame in list order, so the numbering then follows
        // list order.
        selectedFrames.clear();
        selectedFrames.addAll(frames);
    }

    public void deselectAll() {
        selectedFrames.clear();
    }

    protected void addSelected(GifFrame frame) {
        selectedFrames.add(frame);
    }

    protected void removeSelected(GifFrame frame) {
        selectedFrames.remove(frame);
    }

    /**
     * Returns true when the frame is now selected, and false when it was removed or position is
     * out of range. Removing a frame moves every frame selected after it up one in the numbering
     * on the next redraw.
     */
    public boolean toggleSelection(int position) {
        boolean b = true;

        if (frames != null && position >= 0 && position <= frames.size() - 1) {
            GifFrame frame = frames.get(position);

            b = !selectedFrames.contains(frame);

            if (!b) {
                removeSelected(frame);
            } else {
                addSelected(frame);
            }
        } else {
            b = false;
        }
        return b;
    }

}
