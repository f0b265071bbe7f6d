/*
 * Adapter that shows GifFrame items as square cells of the given height and keeps one selected
 * position. Position 0 is always drawn as the album entry, whatever the list holds there. Other
 * cells show a progress bar for a null frame, a download label for a frame without a URI, or the
 * frame's GIF, loaded by content URI id or, when that parse fails, read from the file path. The
 * selection is stored here and pushed to the Checkable item view each time a row is bound.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Movie;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.gifedit.view.GifMovieView;
import com.fenvidor.media.gifmaker.util.GifUtil;
import com.fenvidor.media.gifmaker.util.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class DecoAdapter extends BaseAdapter {
    private static String TAG = "DecoAdapter";
    List<GifFrame> frames;
    /**
     * -1 means nothing is selected; getSelectedFrame treats any out-of-range value as no
     * selection.
     */
    private int selectedPosition = -1;
    private int itemWidth;
    private int itemHeight;
    private LayoutInflater inflater;
    private ContentResolver resolver;

    public DecoAdapter(Activity activity, List<GifFrame> frames, int height) {
        this.frames = frames;
        resolver = activity.getContentResolver();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemHeight = height;
        // Width is set equal to height, so every cell is a square of the given size.
        this.itemWidth = height;
    }

    public void setFrames(List<GifFrame> frames) {
        this.frames = frames;
        // Invalidated rather than changed, so the attached view treats the old data as gone and
        // rebuilds its rows.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return frames != null ? frames.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // List.get throws for a position outside the list, so callers must stay below getCount.
        return frames != null ? frames.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public GifFrame selectFrame(int position) {
        // Only the upper bound is checked. A negative position such as -1 is stored and returns
        // null, which clears the selection; with a null list, or a position at or past the size,
        // the old selection is kept.
        if (frames != null && position < frames.size()) {
            selectedPosition = position;
            return selectedPosition >= 0 ? frames.get(selectedPosition) : null;
        } else {
            return null;
        }
    }

    public GifFrame getSelectedFrame() {
        return frames != null && selectedPosition >= 0 && selectedPosition < frames.size() ? frames.get(selectedPosition) : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        final FrameViewHolder holder;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.item_deco_frame, parent, false);
            // Layout params are set only on inflation; recycled views keep the size given here.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
            holder = new FrameViewHolder();
            holder.movieView = (GifMovieView) itemView.findViewById(R.id.imageView);
            holder.label = (TextView) itemView.findViewById(R.id.textView);
            holder.checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            holder.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            itemView.setTag(holder);
        } else {
            holder = (FrameViewHolder) itemView.getTag();
        }
        // Checked state is set on every bind because a recycled row may carry another position's
        // state.
        if (itemView instanceof Checkable) {
            Checkable item = (Checkable) itemView;
            if (getSelectedPosition() == position) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
        // The listener is attached before the setChecked call below, and CompoundButton notifies
        // it whenever the state changes, so binding a recycled row can fire it for this position.
        holder.checkBox.setOnCheckedChangeListener(new DecoFrameCheckListener(this, position));
        // The box is hidden for every row, though its checked state is still kept in step with
        // bRemoval.
        holder.checkBox.setVisibility(View.GONE);
        if (position == 0) {
            holder.progressBar.setVisibility(View.GONE);
            holder.label.setText(R.string.album);
            holder.label.setVisibility(View.VISIBLE);
            holder.movieView.setVisibility(View.GONE);
        } else {
            holder.label.setVisibility(View.GONE);
            if (frames != null && position < frames.size()) {
                GifFrame frame = frames.get(position);
                if (frame == null) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else if (frame.mFrameUri == null) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.label.setText(R.string.download);
                    holder.label.setVisibility(View.VISIBLE);
                    holder.movieView.setVisibility(View.GONE);
                } else {
                    boolean checked = frame.bRemoval == 1;
                    holder.checkBox.setChecked(checked);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.movieView.setVisibility(View.VISIBLE);
                    try {
                        Uri uri = Uri.parse(frame.mFrameUri);
                        int id = (int) ContentUris.parseId(uri);
                        if (id != -1) {
                            holder.movieView.setMovieResource(id);
                            holder.movieView.getMovie();
                        }
                    } catch (Exception ex) {
                        // Not a content URI: decode the file directly
                        FileInputStream fileInput = null;
                        // Reads the whole file into memory and decodes it as a Movie. A missing
                        // file hides the view.
                        try {
                            Uri uri = Uri.parse(frame.mFrameUri);
                            String path = uri.getPath();
                            fileInput = new FileInputStream(new File(path));
                            byte[] data = GifUtil.readStreamToBytes(fileInput);
                            // decodeByteArray returns null for data it cannot decode, and setMovie
                            // is then skipped.
                            Movie movie = Movie.decodeByteArray(data, 0, data.length);
                            if (movie != null) {
                                holder.movieView.setMovie(movie);
                            }
                        } catch (FileNotFoundException e) {
                            holder.movieView.setVisibility(View.GONE);
                        } catch (IOException ee) {
                            // Other read errors are only logged, and the view stays visible.
                            ee.printStackTrace();
                        } finally {
                            // Runs on every outcome, so the stream opened above is closed even
                            // after a read failure.
                            ImageUtil.closeQuietly(fileInput);
                        }
                    }
                }
            }
        }
        return itemView;
    }
}
