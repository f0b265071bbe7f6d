/*
 * List adapter over Bundles keyed "gifPath", "workPath" and "resultUri", one row per gif being
 * made. The receiver feeds it through addItem, updateResult and updateProgress; each finds a row
 * by gif path and calls notifyDataSetChanged. getView works out a row status from resultUri: empty
 * means in progress or waiting, "error" means failed, and anything else means done. bindActions
 * then shows the matching buttons. Only the selectedPosition row shows the shared progress and
 * message fields, and other unfinished rows read "waiting".
 */
package com.fenvidor.media.gifmaker.make;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class MakeAdapter extends BaseAdapter {

    final MakeActivity activity;
    Context context;
    ArrayList<Bundle> items;
    private LayoutInflater inflater;
    /**
     * Index of the row that last received updateProgress. It is -1 until then, so no row shows
     * progress.
     */
    private int selectedPosition = -1;
    /**
     * The shared progress and message apply only to the selectedPosition row; a null message lets
     * getView choose its own text.
     */
    private int progress = 0;
    private String message = null;

    private int itemSize;

    public MakeAdapter(MakeActivity activity, Context context, ArrayList<Bundle> items, int size) {
        super();
        this.activity = activity;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.itemSize = size;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public int getCount() {
        return  items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position < 0 ? 0 : position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are recycled: a view is inflated and its child views are cached in a ViewHolder tag
        // only once, and later calls reuse that tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_make_view, parent, false);

            holder = new ViewHolder(this);
            holder.preview = (ImageView) convertView.findViewById(R.id.preview);
            holder.preview.setAdjustViewBounds(false );
            holder.name = (TextView) convertView.findViewById(R.id.textName);
            holder.desc = (TextView) convertView.findViewById(R.id.textDesc);
            holder.abort = (TextView) convertView.findViewById(R.id.textAbort);
            holder.show = (TextView) convertView.findViewById(R.id.textShow);
            holder.delete = (TextView) convertView.findViewById(R.id.textDelete);
            holder.share = (TextView) convertView.findViewById(R.id.textShare);
            holder.action = (ImageView) convertView.findViewById(R.id.imageAction);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.selected = (CheckedTextView) convertView.findViewById(R.id.selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Bundle bundle = (Bundle) getItem(position);

        String gifPath = bundle.getString("gifPath");
        String workPath = bundle.getString("workPath");
        String resultUri = bundle.getString("resultUri");

        // A row missing either path is not bound.
        if (gifPath == null || workPath == null)
            return convertView;

        File file = new File(gifPath);
        boolean working = (new File(workPath)).exists();

        // When the work file exists but no result is recorded, the media store is asked for a
        // content uri for the gif path. A hit is saved into the bundle, so later calls skip the
        // query and treat the row as done.
        if (working && TextUtils.isEmpty(resultUri)) {
            Uri uri = MediaManager.queryContentUri(activity.getContentResolver(), null, gifPath);
            if (uri != null) {
                resultUri = uri.toString();
                bundle.putString("resultUri", resultUri);
            }
        }

        // Status 0 means no result yet, 1 means error and 2 means done; bindActions uses it to
        // choose the visible buttons.
        int status = 0;

        if (TextUtils.isEmpty(resultUri)) {
            status = 0;
            holder.progress.setVisibility(View.VISIBLE);
            if (position == selectedPosition) {
                if (progress >= 0) {
                    holder.progress.setProgress(progress);
                }

                if (message == null) {
                    // With no message, progress below 100 reads as first-creating, and exactly 100
                    // shows the gif file's modified date.
                    if (progress != 100) {
                        holder.desc.setText(R.string.msg_first_creating);
                    } else {
                        String date = DateFormat.format("yy/MM/dd hh:mm", file.lastModified()).toString();
                        holder.desc.setText(date);
                    }
                } else {
                    holder.desc.setText(message);
                }
            } else {
                holder.desc.setText(R.string.waiting);
            }
        } else {

            // "error" is the value updateProgress stores for a failed task; the progress bar stays
            // visible in that state.
            if ("error".equals(resultUri)) {
                status = 1;
                holder.progress.setVisibility(View.VISIBLE);
                holder.desc.setText(R.string.error);
            } else {
                status = 2;
                holder.progress.setVisibility(View.GONE);
                // Done rows hide the bar and show the modified date followed by the file size from
                // FileUtil.formatFileSize.
                String date = DateFormat.format("yy/MM/dd hh:mm   ", file.lastModified()).toString();
                date += FileUtil.formatFileSize(file.length());
                holder.desc.setText(date);
            }

        }

        holder.name.setText(FileUtil.getFileNameWithoutExtension(file.getName()));
        bindActions(holder, position, status);

        if (holder.preview != null) {

            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(workPath)) {
                // The thumbnail path is built from the work file's name without its extension,
                // plus ".png", under the base dir's work/.thumbnail folder.
                String imagePath = GifApp.getBaseDir() + "/work/.thumbnail/" + FileUtil.getFileNameWithoutExtension(workPath) + ".png";

                if (new File(imagePath).exists()) {
                    // RGB_565 uses two bytes per pixel instead of four. A missing or undecodable
                    // thumbnail falls back to empty_image.
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeFile(imagePath, opt);
                }
            }

            if (bitmap != null) {
                holder.preview.setImageBitmap(bitmap);
            } else {
                holder.preview.setImageResource(R.drawable.empty_image);
            }
        }

        return convertView;
    }

    /**
     * Abort shows only while in progress, delete shows alone on error, and show, delete and share
     * show when done. All four get the same position-bound ItemClickListener, whether visible or
     * not.
     */
    protected void bindActions(final ViewHolder holder, final int position, int status) {
        ItemClickListener listener = new ItemClickListener(this,position);

        if (status == 0) {
            holder.abort.setVisibility(View.VISIBLE);
            holder.show.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            holder.share.setVisibility(View.GONE);
        } else if (status == 1) {
            holder.abort.setVisibility(View.GONE);
            holder.show.setVisibility(View.GONE);
            holder.delete.setVisibility(View.VISIBLE);
            holder.share.setVisibility(View.GONE);
        } else {
            holder.abort.setVisibility(View.GONE);
            holder.show.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
            holder.share.setVisibility(View.VISIBLE);
        }

        holder.abort.setOnClickListener(listener);
        holder.show.setOnClickListener(listener);
        holder.delete.setOnClickListener(listener);
        holder.share.setOnClickListener(listener);
    }

    /**
     * A gif path already in the list is ignored, so a repeated broadcast adds no second row;
     * resultUri is stored only when it is non-null.
     */
    public void addItem(String gifPath, String workPath, String resultUri) {
        int i = indexOfPath(gifPath);
        if (i < 0) {
            Bundle bundle = new Bundle();
            bundle.putString("gifPath", gifPath);
            bundle.putString("workPath", workPath);
            if (resultUri != null)
                bundle.putString("resultUri", resultUri);

            items.add(bundle);
            notifyDataSetChanged();
        }
    }

    /**
     * Unknown paths are ignored, and the bounds check also covers the -1 from indexOfPath.
     */
    public void updateResult(String gifPath, String resultUri) {
        int i = indexOfPath(gifPath);
        if (i >= 0 && i < items.size()) {
            items.get(i).putString("resultUri", resultUri);
            notifyDataSetChanged();
        }
    }

    /**
     * Makes the matched row the one that shows the shared progress and message. A negative
     * progress also stores "error" as its result, so getView draws the failed state.
     */
    public void updateProgress(String gifPath, int progress, String msg) {
        int i = indexOfPath(gifPath);
        if (i >= 0 && i < items.size()) {
            this.selectedPosition = i;
            if (progress < 0) {
                items.get(i).putString("resultUri", "error");
            }
            this.progress = progress;
            this.message = msg;
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan of each bundle's "gifPath" that returns the first match, or -1 for a null path,
     * a null list or no match.
     */
    private int indexOfPath(String path) {
        if (path == null || items == null)
            return -1;

        for (int i = 0; i < items.size(); i++) {
            CharSequence s = items.get(i).getString("gifPath");
            if (path.equals(s)) {
                return i;
            }
        }
        return -1;
    }
}
