/*
 * Shows a dialog with a grid of colour swatches. onCreate inflates the layout, fills its GridView
 * from a ColorAdapter built with palette type 0, and dismisses the dialog when any cell is
 * clicked. ColorAdapter turns a fixed hex palette into colour ints once, at construction. It
 * renders each colour as a square ImageView whose side comes from the screen size. The constructor
 * is protected, so instances are created from this package or from a subclass.
 */
package com.fenvidor.media.gifmaker.common.view.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenvidor.media.gifmaker.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialog extends Dialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_grid);

        GridView gridView = (GridView) findViewById(R.id.gridViewColors);
        final ColorAdapter adapter = new ColorAdapter(getContext(), 0);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
            }
        });
    }

    public static class ColorAdapter extends BaseAdapter {

        private Context context;

        /**
         * Side length in pixels of every square cell that getView creates.
         */
        int cellSize;

        /**
         * Filled only in the constructor, so getCount and the positions stay stable for the
         * adapter's lifetime.
         */
        private List<Integer> colors = new ArrayList<Integer>();

        /**
         * context is used to read the display metrics through the window service.
         */
        public ColorAdapter(Context context, int type) {
            this.context = context;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            // One eighth of the shorter screen side. A 1080 x 1920 display gives 1080 / 8 = 135 px
            // cells in either orientation.
            cellSize = (width < height ? width : height) / 8;
            // Eight rows of six shades each. The type argument chooses which entries make up the
            // palette, and in which order.
            final String[][] COLORS = {
                    {"212121", "434343", "666666", "999999", "CCCCCC", "EFEFEF"},
                    {"822111", "AC2B16", "CC3A21", "E66550", "EFA093", "F6C5BE"},
                    {"A46A21", "CF8933", "EAA041", "FFBC6B", "FFD6A2", "FFE6C7"},
                    {"076239", "0B804B", "149E60", "44B984", "89D3B2", "B9E4D0"},
                    {"1A764D", "2A9C68", "3DC789", "68DFA9", "A0EAC9", "C6F3DE"},
                    {"1C4587", "285BAC", "3C78D8", "6D9EEB", "A4C2F4", "C9DAF8"},
                    {"41236D", "653E9B", "8E63CE", "B694E8", "D0BCF1", "E4D7F5"},
                    {"83334C", "B65775", "E07798", "F7A7C0", "FBC8D9", "FCDEE8"},
            };
            final String[] BASIC = {"000000", "FFFFFF", "FF0000", "FF00FF", "FFFF00", "00FF00", "00FFFF", "0000FF", "808080", "C0C0C0", "800000", "800080", "808000", "008000", "008080", "000080"};
            colors = new ArrayList<Integer>();
            // Type 0 walks column by column. The list holds the first shade of all eight rows,
            // then the second shade of all eight, and so on: 48 colours in groups of 8.
            if (type == 0) {
                for (int j = 0; j < COLORS[0].length; j++) {
                    for (int i = 0; i < COLORS.length; i++) {
                        colors.add(Color.parseColor("#" + COLORS[i][j]));
                    }
                }
            } else if (type == 1) {
                // Type 1 keeps shades 0, 2, 3 and 5 of each row, in row order, giving 32 colours.
                for (int i = 0; i < COLORS.length; i++) {
                    colors.add(Color.parseColor("#" + COLORS[i][0]));
                    colors.add(Color.parseColor("#" + COLORS[i][2]));
                    colors.add(Color.parseColor("#" + COLORS[i][3]));
                    colors.add(Color.parseColor("#" + COLORS[i][5]));
                }
            } else if (type == 2) {
                // Type 2 uses all 16 basic colours.
                for (int i = 0; i < BASIC.length; i++) {
                    colors.add(Color.parseColor("#" + BASIC[i]));
                }
            } else {
                // Any other type puts the first 8 basic colours ahead of the same 32 entries type
                // 1 uses, 40 in total.
                for (int k = 0; k < 8; k++) {
                    colors.add(Color.parseColor("#" + BASIC[k]));
                }
                for (int i = 0; i < COLORS.length; i++) {
                    colors.add(Color.parseColor("#" + COLORS[i][0]));
                    colors.add(Color.parseColor("#" + COLORS[i][2]));
                    colors.add(Color.parseColor("#" + COLORS[i][3]));
                    colors.add(Color.parseColor("#" + COLORS[i][5]));
                }

            }

        }

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Object getItem(int position) {
            return colors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click listener in onCreate does not read ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A reused convertView already carries the cell-sized layout params, so only new views
            // need them. The background colour and id are set on both paths, because a reused view
            // still shows its previous position.
            if (convertView == null) {
                imageView = new ImageView(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(cellSize, cellSize);
                imageView.setLayoutParams(params);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setBackgroundColor(colors.get(position));
            imageView.setId(position);
            return imageView;
        }

    }

    protected ColorPickerDialog(Context context) {
        super(context);
    }

}
