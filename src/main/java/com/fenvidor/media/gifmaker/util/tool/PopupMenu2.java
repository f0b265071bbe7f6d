/*
 * Shows a list of titled menu entries in a floating PopupWindow and reports which entry was
 * tapped. The constructor inflates the menu layout and sets the popup to close on outside touches.
 * addItem collects entries, and showAt then sizes the window from the widest title, attaches a row
 * adapter and click handler, and displays the popup. The popup appears either centred on the
 * activity window or as a drop-down under the anchor view. The items list, the cached width and
 * the popup window are shared state across all of these calls.
 */
package com.fenvidor.media.gifmaker.util.tool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义popupMenu
 */
public class PopupMenu2 {

    /**
     * The boolean returned here is ignored: the popup closes after every click whatever the
     * listener returns.
     */
    public interface ItemClickListener {
        boolean onItemClick(MenuItem2 item);
    }

    private LayoutInflater inflater;
    private Context context;
    private PopupWindow popupWindow;
    private List<MenuItem2> items;
    private WindowManager windowManager;
    /**
     * Scaled density, used in configure to turn measured title widths from pixels into scaled
     * units and back.
     */
    private float density;
    private View contentView;
    private ListView listView;
    private View anchor;
    private TextView headerTitle;
    private ItemClickListener listener;

    public PopupMenu2(Context context) {
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.scaledDensity;
        items = new ArrayList<MenuItem2>();

        popupWindow = new PopupWindow(context);
        // Consumes touches outside the popup and closes it; every other event returns false, so
        // normal handling continues.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }

                return false;
            }
        });

        // The layout is inflated without a parent; bindContentView keeps references to its list
        // and header views and makes it the window content.
        bindContentView(inflater.inflate(R.layout.menu_popup, null));
    }

    /**
     * The stored anchor is only used by show(); showAt can be given a different anchor, or null,
     * on each call.
     */
    public PopupMenu2(Context context, View anchor) {
        this(context);
        this.anchor = anchor;
    }

    /**
     * Popup width in scaled units; 0 means not measured yet, so the width is worked out once on
     * the first show and items added later do not change it.
     */
    private int cachedWidth = 0;

    private void configure() {
        // Measures each title with the row layout's own text paint so the width matches what is
        // drawn. For example, a widest title of 200 px at density 2 gives 100, so cachedWidth
        // becomes 140 and the window is 280 px wide.
        if (cachedWidth == 0) {
            View view = inflater.inflate(R.layout.menu_list_item, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextPaint paint = title.getPaint();
            int width = 0;
            for (MenuItem2 mi : items) {
                width = (int) Math.max(width, paint.measureText(mi.getTitle()) / density);
            }
            cachedWidth = width + 40;
        }

        int width = (int) (cachedWidth * density);
        // Set popup size
        popupWindow.setWidth(width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();

        // The themed getDrawable overload exists only from API 21, so older devices use the
        // deprecated single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.panel_background, theme));
        } else {
            popupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.panel_background));
        }
    }

    private void bindContentView(View dropDownView) {
        this.contentView = dropDownView;
        listView = (ListView) dropDownView.findViewById(R.id.items);
        headerTitle = (TextView) dropDownView.findViewById(R.id.header_title);

        // Set content view
        popupWindow.setContentView(dropDownView);
    }

    /**
     * groupId and order are accepted but ignored: rows appear in insertion order, and duplicate
     * ids are kept as separate rows.
     */
    public MenuItem2 addItem(int groupId, int itemId, int order, int titleRes) {
        MenuItem2 item = new MenuItem2();
        item.setItemId(itemId);
        item.setTitle(context.getString(titleRes));
        items.add(item);
        return item;
    }

    public void show() {
        showAt(anchor);
    }

    public void showAt(View anchor) {
        // Showing an empty menu is rejected with an IllegalStateException, so at least one addItem
        // call must come before show or showAt.
        if (items.size() == 0) {
            throw new IllegalStateException("PopupMenu#add was not called with a menu item to display.");
        }

        configure();

        // Each show builds a new adapter over the live items list, so items added between shows
        // appear the next time.
        ItemAdapter adapter = new ItemAdapter(context, items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position maps directly to the items list because the adapter wraps that
                    // same list in the same order.
                    listener.onItemClick(items.get(position));
                }
                popupWindow.dismiss();
            }
        });

        // With no anchor, the context must be an Activity because of the cast, and the popup is
        // centred on its decor view.
        if (anchor == null) {
            View root = ((Activity) context).getWindow().getDecorView();
            popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            Rect anchorRect = new Rect(location[0], location[1],
                    location[0] + anchor.getWidth(),
                    location[0] + anchor.getHeight());
            boolean onBottom = true;

            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int popupHeight = contentView.getMeasuredHeight();

            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int popupX = anchorRect.centerX() - popupWindow.getWidth() / 2;

            int popupY;

            if (anchorRect.top > popupHeight + height) {
                onBottom = false;
            }

            if (!onBottom) {
                popupY = anchorRect.top - popupHeight;
            } else {
                if (anchorRect.bottom > anchorRect.top) {
                    popupY = anchorRect.bottom - 20;
                } else {
                    popupY = anchorRect.top - anchorRect.bottom + 50;
                }
            }

            // PopupWindow places the popup directly below the anchor using its own drop-down
            // positioning.
            popupWindow.showAsDropDown(anchor);
        }

    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds each row from the menu item layout and reuses recycled rows through a ViewHolder
     * stored in the view tag. The layout id 0 is passed to the superclass because getView inflates
     * the rows itself.
     */
    private class ItemAdapter extends ArrayAdapter<MenuItem2> {

        public ItemAdapter(Context context, List<MenuItem2> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MenuItem2 item = getItem(position);

            // Visibility is set on both branches because a recycled row may still show the icon
            // from an earlier item; GONE lets the title use the freed space.
            if (item.getIcon() != null) {
                holder.icon.setImageDrawable(item.getIcon());
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            holder.title.setText(item.getTitle());
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
