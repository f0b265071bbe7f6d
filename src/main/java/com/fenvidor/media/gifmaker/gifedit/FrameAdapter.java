/*
 * Feeds a grid of images from a list of path strings. Each cell is inflated once with a
 * FrameViewHolder kept as its tag; on every bind the image is loaded through ImageLoader at
 * itemSize square, the selected cell gets a border, and in delete mode a red cross appears whose
 * tag carries the cell's path for RemoveClickListener. Changing the selection or the delete mode
 * invalidates the data set so every visible cell is rebound.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.model.ImageLoader;

import java.util.List;

public class FrameAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> paths;
    private boolean showNames = true;
    private int itemSize = 48;
    private int selectedIndex = -1;
    Context context;
    final DecorateFragment fragment;
    private boolean deleteMode = false;

    public FrameAdapter(DecorateFragment fragment, Context context, List objects,
                        boolean flag, int i) {
        this.fragment = fragment;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        paths = objects;
        showNames = flag;
        itemSize = i;
    }

    /**
     * Keeps the given list itself as the backing list; a null list gives an empty grid.
     */
    public void setPaths(List<String> items) {
        paths = items;
        this.notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Invalidating the data set makes the grid rebind its cells, which moves the border to the new
     * index; -1 leaves every cell without a border.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        this.notifyDataSetInvalidated();
    }

    public void toggleDeleteMode() {
        deleteMode = !deleteMode;
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // A null path list counts as empty, so the grid can be attached before any paths are set.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths == null ? null : (String) paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FrameViewHolder holder;
        // After inflation the width and height are forced to itemSize, so every cell is square
        // whatever the layout file says; the text label is hidden in every cell.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_edit_frame, parent, false);
            convertView.getLayoutParams().width = itemSize;
            convertView.getLayoutParams().height = itemSize;
            convertView.setBackgroundResource(0);
            holder = new FrameViewHolder(this);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.removeView = (ImageView) convertView.findViewById(R.id.removeView);
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            holder.textView.setVisibility(View.GONE);
            holder.checkedText = (CheckedTextView) convertView.findViewById(R.id.checked_text);
            convertView.setTag(holder);
        } else {
            holder = (FrameViewHolder) convertView.getTag();
        }

        String item = (String) getItem(position);
        // An empty or null path clears the image, so a reused cell does not keep the previous
        // picture.
        if (!TextUtils.isEmpty(item)) {
            ImageLoader.loadImage(holder.imageView, item, itemSize, itemSize, new FrameImageCallback(this));
        } else {
            holder.imageView.setImageDrawable(null);
        }
        // The border shows only on the cell whose position equals selectedIndex; all others get a
        // transparent background.
        holder.imageView.setBackgroundResource((selectedIndex != position) ? R.color.transparent : R.drawable.shape_border);

        // Visibility is set on every bind in both modes, because a reused cell could otherwise
        // keep the cross state of its earlier position.
        if (deleteMode) {
            holder.removeView.setVisibility(View.VISIBLE);
        } else {
            holder.removeView.setVisibility(View.GONE);
        }
        // The path rides on the cross's tag, so the click listener learns at click time which path
        // the tapped cell holds.
        holder.removeView.setTag(item);
        holder.removeView.setImageResource(R.drawable.cross_red);
        holder.removeView.setBackgroundResource(0);
        holder.removeView.setOnClickListener(new RemoveClickListener(this));
        return convertView;
    }

}
