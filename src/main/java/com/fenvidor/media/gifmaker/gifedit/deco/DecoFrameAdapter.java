/*
 * Adapter for a frame picker grid where position 0 is always an "album" tile and later positions
 * show frames as animated GIF views. `selectFrame` stores one selected position, which `getView`
 * turns into the checked state of rows that implement `Checkable`. A frame with no URI shows a
 * download label. Otherwise the movie is loaded either by the numeric id parsed from its URI, or
 * by decoding the file at the URI's path into memory.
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
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.gifedit.tool.GifMovieView;
import com.fenvidor.media.gifmaker.util.uri.GifTempUtil;
import com.fenvidor.media.gifmaker.util.uri.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class DecoFrameAdapter extends BaseAdapter {

    private static String TAG = DecoFrameAdapter.class.getSimpleName();

    private List<GifFrame> frames = null;

    /**
     * Selected position, or -1 for none. It may also hold another negative value passed to
     * `selectFrame`.
     */
    private int selected = -1;

    /**
     * Used only for freshly inflated views; recycled views keep their layout params.
     */
    private int itemHeight;
    private int itemWidth;

    private ContentResolver contentResolver;
    private LayoutInflater inflater;

    public DecoFrameAdapter(Activity activity, List<GifFrame> frames,
                            int aItemSize) {
        this.frames = frames;

        contentResolver = activity.getContentResolver();

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemHeight = aItemSize;
        itemWidth = aItemSize;
    }

    public GifFrame getSelectedFrame() {
        // Bounds-checked, so a stale or negative selection returns null instead of throwing.
        return (frames != null && selected >= 0 && selected < frames.size()) ? frames.get(selected) : null;
    }

    public GifFrame selectFrame(int position) {
        GifFrame result = null;
        // A position at or beyond the size leaves the selection unchanged and returns null. A
        // negative one is stored, which clears the visible selection, but still returns null.
        if (frames != null && position < frames.size()) {
            selected = position;
            result = (position >= 0) ? frames.get(position) : null;
        }
        return result;
    }

    public void setFrames(List<GifFrame> frames) {
        this.frames = frames;
        // The list may be null here; `getCount` then reports 0.
        notifyDataSetInvalidated();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return frames != null ? frames.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No bounds check, so an out-of-range position throws from `get`.
        return frames != null ? frames.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Represents a view holder
     */
    private static class ViewHolder {
        public CheckBox checkBox;
        public GifMovieView movieView;
        public TextView textView;
        public ProgressBar progressBar;
    }

    @Override
    public View getView(final int position, final View convertView,
                        ViewGroup parent) {

        View view = null;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_deco_frame, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,
                    itemHeight));

        } else {
            view = convertView;
        }

        // For a new view the tag is still null; the holder is created just below.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (convertView == null) {
            holder = new ViewHolder();
            holder.movieView = (GifMovieView) view.findViewById(R.id.imageView);
            holder.textView = (TextView) view.findViewById(R.id.textView);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            holder.progressBar = (ProgressBar) view
                    .findViewById(R.id.progressBar);
            view.setTag(holder);
        }

        // The checked state is only shown if the layout's root view implements `Checkable`;
        // otherwise selection is not drawn.
        if (view instanceof Checkable) {
            Checkable item = (Checkable) view;
            if (getSelected() == position) {

                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }

        // Set before the `setChecked` call further down, so that call writes the frame's own
        // `bRemoval` value back to it. The size guard protects against the list shrinking after
        // binding.
        holder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean checked) {
                        if (position < frames.size())
                            frames.get(position).bRemoval = checked ? 1 : 0;
                    }
                });
        // The checkbox is hidden in every case, so removal can only change programmatically.
        holder.checkBox.setVisibility(View.GONE);

        // Position 0 is always the album tile, whatever `frames.get(0)` holds.
        if (position == 0) {
            holder.progressBar.setVisibility(View.GONE);
            holder.textView.setText(R.string.album);
            holder.textView
                    .setBackgroundResource(R.drawable.folder);
            holder.textView.setVisibility(View.VISIBLE);
            holder.movieView.setVisibility(View.GONE);

        } else {
            holder.textView.setVisibility(View.GONE);

            if (frames != null && position < frames.size()) {
                GifFrame aFrame = frames.get(position);

                if (aFrame == null) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else if (aFrame.mFrameUri == null) {
                    holder.progressBar.setVisibility(View.GONE);

                    holder.textView.setText(R.string.download);
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.movieView.setVisibility(View.GONE);
                } else {
                    holder.checkBox
                            .setChecked(aFrame.bRemoval == 1 ? true : false);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.movieView.setVisibility(View.VISIBLE);

                    try {

                        // `parseId` throws when the last path segment is not a number, as with a
                        // file name, which sends control to the file branch. It returns -1 when
                        // there is no path segment. The long id is cast to `int` for
                        // `setMovieResource`.
                        int resId = (int) ContentUris.parseId(Uri
                                .parse(aFrame.mFrameUri));
                        if (resId != -1) {
                            holder.movieView.setMovieResource(resId);
                            holder.movieView.getMovie();
                        }

                    } catch (Exception e) {

                        // not a content uri: decode the movie from the file path
                        FileInputStream fis = null;
                        // The whole file is read into memory because `Movie.decodeByteArray` needs
                        // the complete GIF bytes.
                        try {
                            String path = Uri.parse(aFrame.mFrameUri).getPath();
                            File file = new File(path);
                            fis = new FileInputStream(file);

                            byte[] data = GifTempUtil.readStreamToBytes(fis);
                            Movie mMovie = Movie.decodeByteArray(data, 0,
                                    data.length);

                            // If decoding fails the movie view is left as it was.
                            if (mMovie != null)
                                holder.movieView.setMovie(mMovie);

                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                            // A missing file hides the movie view. Other read errors leave it
                            // visible.
                            holder.movieView.setVisibility(View.GONE);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } finally {
                            // Runs on every path, including when the stream was never opened and
                            // `fis` is null.
                            ImageUtil.closeSilently(fis);
                        }

                    }

                }

            }
        }

        return view;
    }
}
