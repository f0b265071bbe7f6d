/*
 * Runs the decorate step of the GIF editor, where text and sticker items are placed on frames.
 * onCreate copies the host activity's frames and collects its text items. The view callbacks then
 * build the header panels, the menu tabs and the frame strip, and either open the text panel or
 * draw the current frame's items. applyToFrames, removeItem and removeItemFromFrame change each
 * frame's list of item ids together with the shared textItems list, and they set the modified flag
 * that onBackPressed checks. Nothing reaches the shared GifInfo until onApply replaces its frame
 * and item lists with the edited ones. Click, seek and task objects each receive the fragment and
 * work on its package-visible fields.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.BaseFragment;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.album.GifAlbumActivity;
import com.fenvidor.media.gifmaker.AnalyticsTracker;
import com.fenvidor.media.gifmaker.gifedit.colorpicker.ColorAdapter;
import com.fenvidor.media.gifmaker.gifedit.colorpicker.SystemFontScanner;
import com.fenvidor.media.gifmaker.gifedit.info.GifFrame;
import com.fenvidor.media.gifmaker.gifedit.info.GifInfo;
import com.fenvidor.media.gifmaker.gifedit.info.GifTextItem;
import com.fenvidor.media.gifmaker.model.cache.FrameCache;
import com.fenvidor.media.gifmaker.util.FileUtil;
import com.fenvidor.media.gifmaker.util.ImageUtil;
import com.fenvidor.media.gifmaker.util.Logger;
import com.fenvidor.media.gifmaker.util.UriUtil;
import com.fenvidor.media.gifmaker.view.HorizontalListView;
import com.fenvidor.media.gifmaker.common.view.autofix.AutofitTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host activity must be a GifEditActivity. onCreate, setupFrames and the frame strip all cast
 * getActivity() to it, to read its GifInfo and its bitmap cache.
 */
public class DecorateFragment extends BaseFragment {

    private View actionBar;
    /**
     * The activity's own GifInfo. This fragment reads it at creation, and onApply is the only
     * method here that writes back into it.
     */
    GifInfo gifInfo;
    /**
     * Working frame list: the frames are copies, and their id lists hold the ids of the items
     * drawn on each frame. applyToFrames and the removal methods change these lists.
     */
    List<GifFrame> frames;
    /**
     * Every item that a frame's id list may point to. findTextItem searches it in order by id, and
     * nextItemId scans it to hand out ids.
     */
    List<GifTextItem> textItems;
    /**
     * Both lists are created empty in onViewCreated before LoadPathsTask is posted. The sticker
     * grid and the picture-frame grid are then built on these same list objects.
     */
    List<String> stickerPaths, picFramePaths;

    /**
     * Position in frames of the frame being edited. It starts at 0, and the frame strip, showItems
     * and applyToFrames all index with it.
     */
    int currentFrameIndex;
    FrameLayout itemFrame;
    // text item
    protected ImageView directorView, removalView, editView;
    /**
     * View of the selected item, or null when none is selected. showItems sets it only for the
     * item that matches currentItem on frame lastPos.
     */
    protected View currentItemView;
    /**
     * Every item view that createItemView has added to itemFrame, so that showItems can remove
     * them all before drawing another frame.
     */
    List<View> itemViews = new ArrayList<View>();

    // bottom menu
    View framesPanel = null;
    LinearLayout barMenu;
    // font
    List<FontItem> fontList;
    /**
     * Font placed first in the font strip. A stored path entry takes priority, and otherwise the
     * first scanned font matching one of two name fragments is used.
     */
    FontItem defaultFont = null;
    FontAdapter fontAdapter;
    // item controller
    LinearLayout panelHeader;
    CheckedTextView headerText, headerSticker, headerPicFrame;
    /**
     * Item being edited. onCreate looks it up by the id passed to newInstance, and it stays null
     * if no item has that id.
     */
    GifTextItem currentItem;
    /**
     * Frame position on which currentItem should show as selected, or -1 for none. applyToFrames
     * resets it after it deselects the strip.
     */
    int lastPos = -1;

    /**
     * Set by applyToFrames. While it is true, a back press with no panel open shows the apply
     * dialog instead of closing.
     */
    private boolean modified = false;

    /**
     * The arguments are read back in onCreate. Pass -1 as currItemId to start with no item
     * selected.
     */
    public static DecorateFragment newInstance(int currItemId, int lastPos) {
        DecorateFragment fragment = new DecorateFragment();

        Bundle args = new Bundle();
        args.putInt("itemId", currItemId);
        args.putInt("lastPos", lastPos);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        Bundle args = getArguments();

        // Stays -1 when there are no arguments, so no item lookup happens.
        int currItemId = -1;
        if (args != null) {
            currItemId = args.getInt("itemId");
            lastPos = args.getInt("lastPos");
        }
        // Depends on the GifEditActivity cast. If the info is missing or has no frames, the method
        // returns here and the working lists are never created.
        gifInfo = ((GifEditActivity) getActivity()).getGifInfo();

        if (gifInfo == null || gifInfo.mGifFrames == null
                || gifInfo.mGifFrames.size() == 0) {
            return;
        }

        // These are fresh lists of copied frames, so ids added to a frame's mGroupItems reach
        // gifInfo only in onApply; the GifTextItem objects are the instances gifInfo holds.
        frames = new ArrayList<GifFrame>();
        textItems = new ArrayList<GifTextItem>();

        if (gifInfo.mGifFrames != null) {
            for (GifFrame frame : gifInfo.mGifFrames) {
                frames.add(frame.clone());
            }
        }
        if (gifInfo.mTextItems != null) {
            textItems.addAll(gifInfo.mTextItems);
        }

        // Ids below zero skip the lookup, so currentItem keeps its default of null.
        if (currItemId >= 0) {
            currentItem = findTextItem(currItemId);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_decorate, container, false);

        // Must run before setupPanels, because the font adapter built there takes fontList as its
        // data.
        loadFonts();

        panelHeader = (LinearLayout) view.findViewById(R.id.panel_header);
        headerText = (CheckedTextView) view.findViewById(R.id.header_text);
        headerSticker = (CheckedTextView) view
                .findViewById(R.id.header_stricker);
        // The " +" suffix is added to the layout's label text each time the view is inflated.
        headerText.setText(headerText.getText() + " +");
        headerSticker.setText(headerSticker.getText() + "(beta) +");

        headerPicFrame = (CheckedTextView) view
                .findViewById(R.id.header_pic_frame);
        LinearLayout textPanel = (LinearLayout) panelHeader
                .findViewById(R.id.panel_autofit);
        LinearLayout stickerPanel = (LinearLayout) panelHeader
                .findViewById(R.id.panel_sticker);
        LinearLayout picFramePanel = (LinearLayout) panelHeader
                .findViewById(R.id.panel_pic_frame);

        // The selection controls (director, removal, edit) are children of itemFrame, so they sit
        // in the same coordinate space as the item views added to it.
        itemFrame = (FrameLayout) view.findViewById(R.id.frame_item);
        directorView = (ImageView) itemFrame.findViewById(R.id.director);
        removalView = (ImageView) itemFrame.findViewById(R.id.removal);
        editView = (ImageView) itemFrame.findViewById(R.id.iv_edit);

        // Each header listener gets the fragment and three panels; the last panel passed is the
        // one that belongs to that header.
        headerText.setOnClickListener(new HeaderTextClickListener(this, stickerPanel, picFramePanel, textPanel));
        headerSticker.setOnClickListener(new HeaderStickerClickListener(this, textPanel, picFramePanel, stickerPanel));
        headerPicFrame.setOnClickListener(new HeaderPicFrameClickListener(this, textPanel, stickerPanel, picFramePanel));

        actionBar = view.findViewById(R.id.action_bar);
        setupFrames(view);
        setupPanels(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.deco_photo);

        stickerPaths = new ArrayList<String>();
        picFramePaths = new ArrayList<String>();

        // Posting to panelHeader runs the task later on the UI thread, after the view is attached.
        // The two path lists already exist by then.
        panelHeader.post(new LoadPathsTask(this));

        // currentFrameIndex is 0 unless something has changed it, so this reads the first working
        // frame. The view code assumes that onCreate built frames.
        GifFrame gifFrame = frames.get(currentFrameIndex);

        // A frame with no items opens the text entry panel straight away with no item. Otherwise
        // every item of the frame is drawn.
        if (gifFrame.mGroupItems == null || gifFrame.mGroupItems.size() == 0) {
            toggleTextPanel(panelHeader.findViewById(R.id.panel_autofit), null, null);
        } else {
            showItems(currentFrameIndex, gifFrame.mGroupItems);
        }
        AppHelper.showHtmlDialog(getActivity(), "help_decorate_key", -1,
                R.string.help_decorate, -1);
    }

    /**
     * Rebuilds fontList from scratch, so calling it again after the font request returns replaces
     * the previous entries instead of adding to them.
     */
    private void loadFonts() {
        String fontPath = AppHelper.getDecoFontPath(getActivity());
        if (fontPath != null) {
            // The stored value holds two parts split by ';', and both are needed. A value without
            // a separator leaves defaultFont to the scan below.
            String[] ss = fontPath.split(";");
            if (ss != null && ss.length > 1) {
                defaultFont = new FontItem(this, ss[0], ss[1]);
            }
        }

        fontList = new ArrayList<FontItem>();
        HashMap<String, String> fonts = SystemFontScanner.findSystemFonts();
        List<FontItem> allFonts = new ArrayList<FontItem>();
        // The first name fragment is checked before the second for each font, but whichever font
        // matches first in map order wins. Once defaultFont is set, later fonts are not checked.
        for (Map.Entry<String, String> entry : fonts.entrySet()) {
            FontItem item = new FontItem(this, entry.getKey(), entry.getValue());
            allFonts.add(item);

            if (defaultFont == null) {
                if (item.name != null && item.name.contains("Rosemary")) {
                    defaultFont = item;
                }
                if (defaultFont == null) {
                    if (item.name != null
                            && item.name.contains("Roboto Regular")) {
                        defaultFont = item;
                    }
                }
            }
        }

        // Only the scanned fonts are sorted. The default is inserted at index 0 afterwards, and
        // the trailing entry is added last, so both stay outside the sort.
        Collections.sort(allFonts, new PathComparator(this));
        fontList.addAll(allFonts);
        if (defaultFont != null) {
            fontList.add(0, defaultFont);
        }
        // The last entry is a labelled item with the fixed second value "font", after all real
        // fonts.
        fontList.add(new FontItem(this, getActivity().getString(R.string.find_fonts),
                "font"));
    }

    /**
     * Builds the tab bar with four menu tabs and wires the font, text color and stroke strips and
     * the two seek bars. The sheets tab starts checked.
     */
    private void setupPanels(View view) {
        final View framesPanel = view.findViewById(R.id.panel_frames);
        final View fontPanel = view.findViewById(R.id.panel_font);
        final View textColorPanel = view.findViewById(R.id.panel_text_color);
        final View strokePanel = view.findViewById(R.id.panel_stroke);

        final View textDialogCancel = view.findViewById(R.id.text_textcolor);
        final View strokeDialogCancel = view
                .findViewById(R.id.text_stroke_color);

        final SeekBar transparentBar = (SeekBar) view
                .findViewById(R.id.seek_transparent);
        final SeekBar strokeBar = (SeekBar) view
                .findViewById(R.id.seek_stroke_width);

        // Tabs carry their string resource id as tag, so this id marks which tab starts checked.
        final int defaultValue = R.string.sheets;

        // Stores the frames panel in the field that hideFramesPanel checks and then clears.
        this.framesPanel = framesPanel;

        final int[] textMenus = new int[]{R.string.sheets, R.string.font,
                R.string.textcolor, R.string.stroke,};

        barMenu = (LinearLayout) view.findViewById(R.id.bar_menu);
        // Only the bar container is disabled here; the tabs added below keep their own enabled
        // state.
        barMenu.setEnabled(false);

        // Converts dp to pixels with the current density. For example, at density 3.0 the margin
        // is 6 px and the padding is 15 px.
        int margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
                        .getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                        .getDisplayMetrics());
        // Each tab gets weight 1 and width 0, so the four tabs share the bar width equally. Every
        // tab shares one listener setup that receives all menu ids and the panels they switch.
        for (final int id : textMenus) {
            final CheckedTextView tab = new CheckedTextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            params.setMargins(margin, 0, margin, 0);
            tab.setLayoutParams(params);
            tab.setGravity(Gravity.CENTER);
            tab.setBackgroundResource(R.drawable.selector_tab_black);
            tab.setSingleLine();
            tab.setPadding(padding, padding, padding, padding);
            tab.setCheckMarkDrawable(null);
            tab.setText(id);
            tab.setTag(id);
            if (id == defaultValue) {
                tab.setChecked(true);
            }
            tab.setOnClickListener(new MenuTabClickListener(this, textMenus, framesPanel, fontPanel, textColorPanel, transparentBar, strokePanel, strokeBar));
            barMenu.addView(tab);
        }

        // Resolves the theme's preferred list item height to pixels. The font adapter uses it as
        // its item size.
        int itemHeight = 0;
        final TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, tv, true);
        {

            final CharSequence c = TypedValue.coerceToString(tv.type, tv.data);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            itemHeight = (int) tv.getDimension(metrics);
        }

        // font panel
        int fontWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 48, getResources()
                        .getDisplayMetrics());
        HorizontalListView horizontalListView = (HorizontalListView) view
                .findViewById(R.id.list_font);

        fontAdapter = new FontAdapter(this, getActivity(), fontList, true,
                itemHeight);
        horizontalListView.setAdapter(fontAdapter);

        horizontalListView.setSelected(true);
        horizontalListView.setOnItemClickListener(new FontClickListener(this));

        // color stroke panel
        HorizontalListView gridColor = (HorizontalListView) view
                .findViewById(R.id.grid_color);
        // One color adapter feeds both the text color strip and the stroke color strip, and each
        // strip's listener gets the same adapter to read the picked color.
        final ColorAdapter adapter = new ColorAdapter(getActivity(), 1);
        gridColor.setAdapter(adapter);

        gridColor.setSelected(true);

        gridColor.setOnItemClickListener(new TextColorClickListener(this, adapter));

        HorizontalListView gridStroke = (HorizontalListView) view
                .findViewById(R.id.grid_stroke);
        gridStroke.setAdapter(adapter);

        gridStroke.setSelected(true);

        gridStroke.setOnItemClickListener(new StrokeColorClickListener(this, adapter));

        // controllers
        textDialogCancel.setOnClickListener(new TextColorLabelListener(this));
        strokeDialogCancel.setOnClickListener(new StrokeColorLabelListener(this));
        transparentBar.setOnSeekBarChangeListener(new TransparencySeekListener(this));
        strokeBar.setOnSeekBarChangeListener(new StrokeWidthSeekListener(this));
    }

    /**
     * Builds the horizontal frame strip and the adapter that the apply and remove paths later
     * notify.
     */
    private void setupFrames(View layout) {

        GifEditActivity activity = (GifEditActivity) getActivity();
        if (gifInfo == null) {
            gifInfo = activity.getGifInfo();
        }
        // This local shadows the frames field. The strip adapter is built on gifInfo's own frame
        // list, not on the working copies.
        ArrayList<GifFrame> frames = gifInfo.mGifFrames;
        HorizontalListView mGridVideos = (HorizontalListView) layout
                .findViewById(R.id.gif_frames);

        int itemHeight = 0;
        final TypedValue tv = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, tv, true);
        {
            final CharSequence c = TypedValue.coerceToString(tv.type, tv.data);
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getMetrics(metrics);
            // Same theme height as in setupPanels, converted through the complex value directly
            // with the default display metrics.
            itemHeight = (int) TypedValue.complexToDimension(tv.data, metrics);
        }

        FrameCache cache = activity.bitmapCache;
        frameAdapter = new FrameAdapter2(activity, frames, cache, itemHeight);
        // Called with the current index right after construction, before the adapter is attached
        // to the strip.
        frameAdapter.getFrame(currentFrameIndex);

        frameAdapter.enableRemoveMode();
        mGridVideos.setAdapter(frameAdapter);

        TextView emptyView = new TextView(getActivity());
        emptyView.setText(R.string.msg_empty_frame);
        mGridVideos.setEmptyView(emptyView);
        mGridVideos.setSelected(true);

        // Click, long click and double tap on the strip each go to their own listener object. The
        // click and long click listeners also get the activity.
        mGridVideos.setOnItemClickListener(new FrameClickListener(this, activity));
        mGridVideos.setOnItemLongClickListener(new FrameLongClickListener(this, activity));
        mGridVideos.setOnDoubleTabListener(new FrameDoubleTapListener(this));

    }

    /**
     * Works only while the framesPanel field is set. It unchecks every tab in barMenu, hides the
     * panel with a slide-out animation and clears the field, so a second call returns false until
     * the panel is stored again.
     */
    private boolean hideFramesPanel(LinearLayout barMenu) {

        if (framesPanel != null && barMenu != null) {
            for (int i = 0; i < barMenu.getChildCount(); i++) {
                final View v = barMenu.getChildAt(i);
                if (v != null && v instanceof CheckedTextView) {
                    ((CheckedTextView) v).setChecked(false);
                }
            }
            Animation slideAnimation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.slide_out_down);
            framesPanel.setVisibility(View.GONE);
            framesPanel.setAnimation(slideAnimation);
            framesPanel = null;
            return true;
        }
        return false;
    }

    /**
     * Sizes itemFrame to the GIF's display aspect ratio, based on its current laid-out size, so it
     * must run after layout has given itemFrame a width and height.
     */
    final void updateFrameLayout() {
        float ratio = (float) gifInfo.getDisplayHeight()
                / gifInfo.getDisplayWidth();

        FrameLayout.LayoutParams fParams = (LayoutParams) itemFrame
                .getLayoutParams();
        // Landscape content fills the width and takes a matching height. For example, a 400x300
        // display on a 1080 px wide frame gives a height of 1080*300/400 = 810. Otherwise the
        // height fills and the width is scaled.
        if ((float) gifInfo.getDisplayHeight() < gifInfo.getDisplayWidth()) {
            fParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            fParams.height = itemFrame.getWidth() * gifInfo.getDisplayHeight()
                    / gifInfo.getDisplayWidth();
            fParams.gravity = Gravity.CENTER_VERTICAL;
        } else {
            fParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            fParams.width = itemFrame.getHeight() * gifInfo.getDisplayWidth()
                    / gifInfo.getDisplayHeight();
            fParams.gravity = Gravity.CENTER_HORIZONTAL;
        }

        itemFrame.setLayoutParams(fParams);
    }

    /**
     * Returns the first item with the id, or null. Duplicate ids would hide every item after the
     * first.
     */
    private GifTextItem findTextItem(int itemId) {
        GifTextItem item = null;
        for (final GifTextItem it : textItems) {
            if (it.id == itemId) {
                item = it;
                break;
            }
        }
        return item;
    }

    /**
     * Returns one more than the highest id among textItems and the given item. With ids {1, 4} and
     * an item id of 6 it returns 7, and once the copy with id 7 is added, the next call returns 8.
     */
    private int nextItemId(GifTextItem item) {
        int maxId = item.id;
        for (final GifTextItem it : textItems) {
            maxId = Math.max(maxId, it.id);
        }
        return maxId + 1;
    }

    /**
     * Resets the selected view to identity translation, scale and rotation, then hides it along
     * with the three controls. Its item data is not changed.
     */
    final void hideItemControls() {
        if (currentItemView != null) {
            currentItemView.setTranslationX(0.0f);
            currentItemView.setTranslationY(0.0f);
            currentItemView.setScaleX(1.0f);
            currentItemView.setScaleY(1.0f);
            currentItemView.setRotation(0.0f);
            currentItemView.setVisibility(View.GONE);
        }
        if (directorView != null) {
            directorView.setVisibility(View.GONE);
        }
        if (editView != null) {
            editView.setVisibility(View.GONE);
        }
        if (removalView != null) {
            removalView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the text panel when it is hidden and closes it together with the header when it is
     * visible. hideMenu is not read.
     */
    public void toggleTextPanel(final View panel, View hideMenu,
                                final GifTextItem currTextItem) {
        if (panel.getVisibility() != View.VISIBLE) {
            panelHeader.setVisibility(View.VISIBLE);
            panel.setVisibility(View.VISIBLE);

            final EditText editText = (EditText) panelHeader
                    .findViewById(R.id.edit_autofit);
            // Fills the editor with the item's text and puts the cursor at its end. An empty item
            // or no item clears the editor.
            if (currTextItem != null && !TextUtils.isEmpty(currTextItem.text)) {
                editText.setText(currTextItem.text);
                editText.setSelection(currTextItem.text.length());
            } else {
                editText.setText(null);
            }
            editText.requestFocus();

            final InputMethodManager imemanager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard to open for the focused editor.
            imemanager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);

            panel.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this,
                    imemanager, editText));

            final ListView lastTextList = (ListView) panelHeader
                    .findViewById(R.id.list_autofit);
            String[] lastTexts = AppHelper.getLastTexts((Context) getActivity());

            // The recent-text list starts with a fixed "[new Text]" entry, so list position n
            // matches stored text n-1.
            List<String> lastTextList2 = new ArrayList<String>();
            lastTextList2.add("[new Text]");
            for (final String s : lastTexts) {
                lastTextList2.add(s);
            }

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_list_item_1,
                    lastTextList2);
            lastTextList.setAdapter(arrayAdapter);
            lastTextList.setOnItemClickListener(new LastTextClickListener(this, lastTextList2, editText));

            final RadioGroup radioSheet = (RadioGroup) panelHeader
                    .findViewById(R.id.radio_sheet);
            final Switch checkGrouped = (Switch) panelHeader
                    .findViewById(R.id.check_grouped);
            // The placement radio buttons and the group switch are enabled only when no item is
            // given, so placement and grouping can be chosen only for a new item.
            for (int i = 0; i < radioSheet.getChildCount(); i++) {
                radioSheet.getChildAt(i).setEnabled(currTextItem == null);
            }
            checkGrouped.setEnabled(currTextItem == null);

            TextView cancel = (TextView) panelHeader.findViewById(R.id.text_cancle);
            cancel.setOnClickListener(new TextCancelListener(this, panel, imemanager, editText));

            final TextView confirm = (TextView) panelHeader
                    .findViewById(R.id.text_confirm);
            confirm.setOnClickListener(new TextConfirmListener(this, panel, editText, currTextItem, checkGrouped, imemanager, radioSheet));
        } else {
            panel.setVisibility(View.GONE);
            panelHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Brings the selected view up to date with currentItem, which must be non-null whenever
     * currentItemView is. needUpdateScale lets a sticker be shrunk to fit the display.
     */
    public void refreshItemView(boolean needUpdateScale) {
        if (currentItemView != null) {

            if (currentItemView instanceof AutofitTextView) {
                // Only non-empty text replaces the shown text and clears the hint. Empty text
                // keeps the hint that createItemView set.
                if (!TextUtils.isEmpty(currentItem.text)) {
                    ((AutofitTextView) currentItemView)
                            .setText(currentItem.text);
                    ((AutofitTextView) currentItemView).setHint(null);
                }
                currentItemView.post(itemRefresher);
            }

            if (currentItemView instanceof ImageView
                    && currentItem.stickerPath != null) {

                File file = new File(currentItem.stickerPath);

                Bitmap destBitmap = ImageUtil.decodeSampledUri(320, 196608,
                        Uri.fromFile(file), getActivity().getContentResolver(),
                        false);
                if (destBitmap != null) {
                    ((ImageView) currentItemView).setImageBitmap(destBitmap);

                    int fWidth = gifInfo.getDisplayWidth();
                    int fHeight = gifInfo.getDisplayHeight();

                    // Half the decoded bitmap size is compared with the display size. For example,
                    // an 800x600 bitmap gives 400x300; against a 320x240 display both ratios are
                    // 1.25, so the scale becomes 1/1.25 = 0.8.
                    int width = destBitmap.getWidth() / 2;
                    int height = destBitmap.getHeight() / 2;

                    float ratioX = (float) width / fWidth;
                    float ratioY = (float) height / fHeight;
                    // Scale is changed only when asked and only downward, when either half-size
                    // dimension exceeds the display. Smaller stickers keep the scale they already
                    // have.
                    if (needUpdateScale && (ratioX > 1.0f || ratioY > 1.0f)) {
                        currentItem.textScale = 1.0f / Math.max(ratioX, ratioY);
                        currentItemView.setScaleX(currentItem.textScale);
                        currentItemView.setScaleY(currentItem.textScale);
                    }
                    currentItemView.post(itemRefresher);
                }
            }
        }
    }

    /**
     * Shared runnable posted after item views change. Posting to a view defers it to a later pass
     * of the UI thread's message queue, after pending layout.
     */
    Runnable itemRefresher = new SelectionOverlayUpdater(this);

    /**
     * Hides the keyboard, then opens the sticker panel if it is hidden and otherwise hides it. On
     * close, unlike the text panel, the header stays visible.
     */
    public void toggleStickerPanel(final View panel, View hideMenu,
                                   final GifTextItem currTextItem) {
        final EditText editText = (EditText) panelHeader
                .findViewById(R.id.edit_autofit);
        if (editText != null) {
            final InputMethodManager imemanager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imemanager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (panel.getVisibility() != View.VISIBLE) {
            panelHeader.setVisibility(View.VISIBLE);
            panel.setVisibility(View.VISIBLE);

            int itemHeight = 0;
            final TypedValue tv = new TypedValue();
            getActivity().getTheme().resolveAttribute(
                    android.R.attr.listPreferredItemHeight, tv, true);
            {

                final CharSequence c = TypedValue.coerceToString(tv.type,
                        tv.data);
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay()
                        .getMetrics(metrics);
                itemHeight = (int) tv.getDimension(metrics);
            }

            GridView grid = (GridView) panelHeader
                    .findViewById(R.id.grid_sticker);

            stickerAdapter = new FrameAdapter(this, getActivity(),
                    stickerPaths, true, itemHeight);

            final TextView emptyView = new TextView(getActivity());
            emptyView.setText(R.string.download);
            emptyView.setBackgroundResource(R.drawable.selector_btn_black);
            emptyView.setGravity(Gravity.CENTER);

            // Removes any earlier empty view from the grid's parent before adding a new one, so
            // repeated opens do not stack several download buttons.
            if (grid.getEmptyView() != null) {
                ((ViewGroup) grid.getParent()).removeView(grid.getEmptyView());
            }
            ((ViewGroup) grid.getParent()).addView(emptyView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            emptyView.setOnClickListener(new StickerDownloadListener(this, emptyView));

            // The empty view is shown while stickerPaths is empty. It is wired to the download
            // listener just above.
            grid.setEmptyView(emptyView);
            grid.setAdapter(stickerAdapter);
            grid.setNumColumns(4);
            grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            grid.setSelected(true);
            grid.setDescendantFocusability(GridView.FOCUS_AFTER_DESCENDANTS);

            grid.setOnItemClickListener(new StickerClickListener(this));

            TextView addSticker = (TextView) panelHeader
                    .findViewById(R.id.text_add_sticker);
            addSticker.setOnClickListener(new AddStickerListener(this));

            TextView removeSticker = (TextView) panelHeader
                    .findViewById(R.id.text_delete_sticker);
            removeSticker.setOnClickListener(new DeleteStickerListener(this));

            final RadioGroup radioSheet = (RadioGroup) panelHeader
                    .findViewById(R.id.radio_sheet_s);
            final Switch checkGrouped = (Switch) panelHeader
                    .findViewById(R.id.check_grouped_s);
            // As in the text panel, placement and grouping controls are enabled only when no item
            // is being edited.
            for (int i = 0; i < radioSheet.getChildCount(); i++) {
                radioSheet.getChildAt(i).setEnabled(currTextItem == null);
            }
            checkGrouped.setEnabled(currTextItem == null);

            TextView cancel = (TextView) panelHeader.findViewById(R.id.text_cancle_s);
            cancel.setOnClickListener(new StickerCancelListener(this, panel));
            final TextView confirm = (TextView) panelHeader
                    .findViewById(R.id.text_confirm_s);
            confirm.setOnClickListener(new StickerConfirmListener(this, panel, currTextItem, checkGrouped,
                    radioSheet));
        } else {
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Request codes that route results in onActivityResult; only these two codes are handled.
     */
    private static final int REQUEST_PICK_PIC = 7;
    private static final int REQUEST_GET_FONT = 41;

    /**
     * Opens the album activity for a photo. The result comes back to onActivityResult under
     * REQUEST_PICK_PIC.
     */
    final void pickPhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setClass(getActivity(), GifAlbumActivity.class);
        intent.putExtra("media_type", "photo");
        intent.putExtra("is_vedio", false);
        startActivityForResult(intent, REQUEST_PICK_PIC);
    }

    /**
     * A picked photo is copied into the user sticker folder under a unique name while a progress
     * dialog is shown. A canceled font request reloads the font list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_PIC) {

            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String path = UriUtil.getFilePath(uri);
                    if (path != null) {
                        Logger.logInfo("DecorateFragment",
                                " onActivityResult %d, %d, %s", requestCode,
                                resultCode, path);

                        File file2 = new File(path);
                        // Destination folder is the ".user/" subfolder of the stickers directory.
                        // The path is built by plain string concatenation.
                        String dest = GifApp.getStickersDir() + ".user/";
                        final String fileName = FileUtil
                                .getUniqueFilePath(dest, file2.getName());
                        // A null unique name skips the copy and the dialog.
                        if (fileName != null) {
                            final ProgressDialog progressDialog = ProgressDialog
                                    .show(context, null,
                                            getString(R.string.copy) + "...",
                                            true, false);
                            // The copy task is posted on this handler, which was built with the
                            // dialog and also receives the copy task.
                            final Handler handler = new DismissDialogHandler(this, progressDialog);

                            handler.post(new CopyFileTask(this, path, fileName, handler));
                        }

                    }
                }
            }
        } else if (requestCode == REQUEST_GET_FONT && resultCode == Activity.RESULT_CANCELED) {
            // The font reload happens only on a canceled result; any other result code for this
            // request is ignored.
            Logger.logInfo("DecorateFragment", " font %d   ", resultCode);
            loadFonts();
            fontAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the keyboard, then opens or closes the picture-frame panel. On close, the header is
     * left visible.
     */
    public void togglePicFramePanel(final View panel) {
        EditText editText = (EditText) panelHeader
                .findViewById(R.id.edit_autofit);
        if (editText != null) {
            InputMethodManager imemanager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imemanager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
        } else {
            panel.setVisibility(View.VISIBLE);
            panelHeader.setVisibility(View.VISIBLE);
            int listHeight = 0;
            final TypedValue tv = new TypedValue();
            getActivity().getTheme().resolveAttribute(
                    android.R.attr.listPreferredItemHeight, tv, true);
            {

                final CharSequence c = TypedValue.coerceToString(tv.type,
                        tv.data);
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay()
                        .getMetrics(metrics);
                listHeight = (int) tv.getDimension(metrics);
            }

            // An empty-string entry is appended to the path list at most once, however often the
            // panel opens.
            if (!picFramePaths.contains("")) {
                picFramePaths.add("");
            }
            GridView grid = (GridView) panelHeader
                    .findViewById(R.id.grid_pic_frame);
            grid.setNumColumns(4);
            FrameAdapter adapter = new FrameAdapter(this, getActivity(),
                    picFramePaths, true, listHeight);
            grid.setAdapter(adapter);
            grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            grid.setSelector(R.drawable.selector_list_border);
            grid.setSelected(true);
            grid.setOnItemClickListener(new FramePickListener(this, panel));

        }
    }

    /**
     * Redraws itemFrame for one frame. It removes the views from the previous call, hides the
     * controls and creates one view per id in groupItems.
     */
    public void showItems(final int index, final List<Integer> groupItems) {
        for (View v : itemViews) {
            itemFrame.removeView(v);
        }
        itemViews.clear();
        currentItemView = null;
        directorView.setVisibility(View.GONE);
        editView.setVisibility(View.GONE);
        removalView.setVisibility(View.GONE);

        // An item is selected only when the frame position equals lastPos and an item is current.
        // Otherwise checkId is -1 and no view becomes currentItemView.
        final int checkId = (index == lastPos && currentItem != null) ? currentItem
                .id : -1;

        if (groupItems != null) {
            for (final Integer itemId : groupItems) {
                GifTextItem currItem = findTextItem(itemId);
                Logger.logInfo("DecorateFragment",
                        " showTextItemAll itemId  %d currItemId  %d    ",
                        itemId, checkId);
                // Ids that match no item get a null view from createItemView, so nothing is added
                // for them. A null groupItems draws an empty frame.
                if (checkId == itemId) {
                    currentItemView = createItemView(currItem);
                } else {
                    View itemView = createItemView(currItem);
                }
            }
        }

        // Deferred so the runnable runs after the new view has been laid out.
        if (currentItemView != null) {
            currentItemView.post(itemRefresher);
        }
    }

    /**
     * Adds a view for the item to itemFrame and to itemViews, centred and then shifted by the
     * item's stored translation, scale and rotation. Types other than 10 and 20, or a null item,
     * add nothing and return null.
     */
    public View createItemView(GifTextItem currItem) {
        View itemView = null;
        if (itemFrame != null && currItem != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // Type 10 items are drawn as auto-fit text views, and type 20 items as image views
            // loaded from stickerPath.
            if (currItem.type == 10) {
                final AutofitTextView textView = new AutofitTextView(
                        getActivity());
                itemView = textView;
                itemView.setVisibility(View.VISIBLE);
                itemView.setTag(currItem.id);

                if (currItem.FontPath != null) {
                    textView.setTypeface(Typeface.createFromFile(currItem.FontPath));
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        currItem.textSize);
                textView.setTextColor(currItem.textColor);
                // Transparency runs from 0 to 255. For example, 128 gives an alpha of about 0.502.
                textView.setAlpha((float) (currItem.transparent) / 255.0f);
                textView.setStrokeColor(currItem.strokeColor);
                textView.setStrokeWidth(currItem.strokeWidth);
                textView.setTranslationX(currItem.tx);
                textView.setTranslationY(currItem.ty);
                textView.setScaleX(currItem.textScale);
                textView.setScaleY(currItem.textScale);
                textView.setRotation(currItem.rotation);

                textView.setSingleLine(false);
                textView.setOutLine(false);

                if (currItem.text != null) {
                    textView.setText(currItem.text);
                } else {
                    // A null text shows a hint instead. refreshItemView clears the hint once real
                    // text is set.
                    textView.setHint("Input Text");
                }
                textView.setOnClickListener(new TextItemClickListener(this));
                itemFrame.addView(textView, params);

                itemViews.add(textView);
            } else if (currItem.type == 20) {
                ImageView imgView = new ImageView(itemFrame.getContext());
                itemView = imgView;
                imgView.setTranslationX(currItem.tx);
                imgView.setTranslationY(currItem.ty);
                imgView.setScaleX(currItem.textScale);
                imgView.setScaleY(currItem.textScale);
                imgView.setRotation(currItem.rotation);
                imgView.setTag(currItem.id);
                // A missing path, or a decode that returns null, leaves an empty image view that
                // can still be clicked and transformed.
                if (currItem.stickerPath != null) {

                    Uri uri = Uri.fromFile(new File(currItem.stickerPath));

                    Bitmap destBitmap = ImageUtil.decodeSampledUri(320,
                            196608, uri, getActivity()
                                    .getContentResolver(), false);

                    if (destBitmap != null) {
                        ((ImageView) imgView).setImageBitmap(destBitmap);
                    }
                }
                imgView.setOnClickListener(new StickerItemClickListener(this));
                itemFrame.addView(imgView, params);

                itemViews.add(imgView);

            }
        }
        return itemView;
    }

    /**
     * Fields for the sticker grid adapter, which is rebuilt each time the sticker panel opens, and
     * for the frame strip adapter set in setupFrames.
     */
    FrameAdapter stickerAdapter;
    FrameAdapter2 frameAdapter;

    /**
     * Relabels the two actions as paste and multi-paste and sets their listeners on every call.
     * The slide-in plays only when the bar was hidden.
     */
    final void showActionBar() {
        TextView applyMore = (TextView) actionBar.findViewById(R.id.action_1);
        TextView applyAll = (TextView) actionBar.findViewById(R.id.action_2);
        final TextView close = (TextView) actionBar
                .findViewById(R.id.action_close);

        applyMore.setText(R.string.paste);
        applyAll.setText(R.string.paste_multi);

        applyMore.setOnClickListener(new PasteListener(this));
        applyAll.setOnClickListener(new PasteMultiListener(this));
        close.setOnClickListener(new CloseActionBarListener(this));

        if (actionBar.getVisibility() != View.VISIBLE) {
            actionBar.setVisibility(View.VISIBLE);
            Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);
            actionBar.setAnimation(slideAnimation);
        }

    }

    /**
     * Does nothing if the bar is already hidden, so the slide-out is not replayed.
     */
    final void hideActionBar() {
        if (actionBar.getVisibility() == View.VISIBLE) {
            Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
            actionBar.setAnimation(slideAnimation);
            actionBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Handles back in order: first an open text panel (also hiding the keyboard), then an open
     * sticker panel, then an open picture-frame panel, then unsaved changes, and finally closing.
     */
    @Override
    public boolean onBackPressed() {

        // Panel state is read from the header check marks, not from the panels' visibility.
        if (headerText.isChecked()) {
            headerText.setChecked(false);
            (panelHeader.findViewById(R.id.panel_autofit))
                    .setVisibility(View.GONE);

            EditText editText = (EditText) panelHeader
                    .findViewById(R.id.edit_autofit);
            if (editText != null) {
                InputMethodManager imemanager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imemanager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } else if (headerSticker.isChecked()) {
            headerSticker.setChecked(false);
            (panelHeader.findViewById(R.id.panel_sticker))
                    .setVisibility(View.GONE);
        } else if (headerPicFrame.isChecked()) {
            headerPicFrame.setChecked(false);
            (panelHeader.findViewById(R.id.panel_pic_frame))
                    .setVisibility(View.GONE);
        } else if (modified) {
            showApplyDialog();
        } else {
            close();
        }
        // Always consumes the back event.
        return true;
    }

    /**
     * Hides the selection controls before the base close. Edits that onApply has not copied are
     * left behind.
     */
    @Override
    protected void close() {
        directorView.setVisibility(View.GONE);
        editView.setVisibility(View.GONE);
        removalView.setVisibility(View.GONE);
        super.close();
    }

    /**
     * Places currItem on frames according to the chosen placement radio id. A grouped item shares
     * one id across frames; any other item gives each extra frame its own copy. A null item does
     * nothing.
     */
    public void applyToFrames(int checkId, GifTextItem currItem,
                              int currentFrameIndex) {

        if (currItem == null) {
            return;
        }

        // Clears the strip selection once, so a later showItems call no longer marks currentItem
        // as selected.
        if (lastPos != -1) {
            frameAdapter.deselectAll();
            lastPos = -1;
        }

        List<GifFrame> oriFrames = null;

        if (!currItem.bGrouped) {
            if (checkId == R.id.radio_curr || checkId == R.id.radio_curr_s) {
                GifFrame gifFrame2 = frames.get(currentFrameIndex);
                // The current-frame choice only adds the id to the current frame; this branch does
                // not add the item to textItems.
                gifFrame2.mGroupItems.add(currItem.id);
                AnalyticsTracker.sendEvent("DecorateFragment",
                        currItem.type == 10 ? "text"
                                : "sticker", "curr_no");
                oriFrames = null;
            } else if (checkId == R.id.radio_all || checkId == R.id.radio_all_s) {
                oriFrames = frames;
                AnalyticsTracker.sendEvent("DecorateFragment",
                        currItem.type == 10 ? "text"
                                : "sticker", "all_no");
            } else if (checkId == R.id.radio_twinkle || checkId == R.id.radio_twinkle_s) {
                // Every second frame starting at the current one. For example, with six frames and
                // current index 1, this picks frames 1, 3 and 5.
                oriFrames = new ArrayList<GifFrame>();
                for (int startIndex = currentFrameIndex; startIndex < frames
                        .size(); startIndex = startIndex + 2) {
                    oriFrames.add(frames.get(startIndex));
                }
                AnalyticsTracker.sendEvent("DecorateFragment",
                        currItem.type == 10 ? "text"
                                : "sticker", "twin_no");
            }

            if (oriFrames != null) {
                // startIndex counts positions inside oriFrames. The current frame, found by
                // identity, keeps the original item and every other frame gets its own copy.
                int startIndex = 0;
                for (final GifFrame gifFrame : oriFrames) {
                    // Matched by reference against the working list, so the original item lands on
                    // the current frame, while each other frame gets a copy with a fresh id.
                    if (gifFrame == frames.get(currentFrameIndex)) {
                        textItems.add(currItem);
                        gifFrame.mGroupItems.add(currItem.id);
                    } else {
                        // A copy takes an id one above the highest id in use, counting the item
                        // being applied, read before the add.
                        GifTextItem copiedItem = currItem
                                .copy(nextItemId(currItem));
                        textItems.add(copiedItem);
                        gifFrame.mGroupItems.add(copiedItem.id);
                    }
                    startIndex++;
                }
            }

        } else {
            // Grouped items add the same id to every target frame, so the item's settings are
            // shared across all of them.
            if (checkId == R.id.radio_curr || checkId == R.id.radio_curr_s) {
                GifFrame gifFrame = frames.get(currentFrameIndex);
                gifFrame.mGroupItems.add(currItem.id);
                AnalyticsTracker.sendEvent("DecorateFragment",
                        currItem.type == 10 ? "text"
                                : "sticker", "curr_group");
            } else if (checkId == R.id.radio_all || checkId == R.id.radio_all_s) {
                for (final GifFrame gifFrame : frames) {
                    gifFrame.mGroupItems.add(currItem.id);
                }

                AnalyticsTracker.sendEvent("DecorateFragment",
                        currItem.type == 10 ? "text"
                                : "sticker", "all_group");
            } else if (checkId == R.id.radio_twinkle || checkId == R.id.radio_twinkle_s) {
                for (int startIndex = currentFrameIndex; startIndex < frames
                        .size(); startIndex = startIndex + 2) {
                    GifFrame gifFrame = frames.get(startIndex);
                    gifFrame.mGroupItems.add(currItem.id);
                }
                AnalyticsTracker.sendEvent("DecorateFragment",
                        currItem.type == 10 ? "text"
                                : "sticker", "twin_group");
            }
        }
        // Refreshes the strip and marks the edit as unsaved, even when the radio id matched no
        // branch.
        frameAdapter.notifyDataSetChanged();
        modified = true;
    }

    /**
     * Puts the item on every frame in the inclusive range between from and to. It returns the item
     * now on the higher frame: the new copy for ungrouped items, the same item for grouped ones.
     */
    private GifTextItem copyItemAcrossFrames(int from, int to,
                                             GifTextItem currItem) {
        // Swaps the bounds so the range works either way. For example, from 5 to 2 covers frames
        // 2, 3, 4 and 5.
        if (from > to) {
            int t = from;
            from = to;
            to = t;
        }

        // Ungrouped items get a new copy on every frame in the range, including one that already
        // holds the item.
        if (!currItem.bGrouped) {
            for (int i = from; i <= to; i++) {
                GifFrame gifFrame = frames.get(i);
                GifTextItem copiedItem = currItem.copy(nextItemId(currItem));
                textItems.add(copiedItem);
                gifFrame.mGroupItems.add(copiedItem.id);
                if (i == to) {
                    currItem = copiedItem;
                }
            }
        } else {
            // Grouped items add the shared id only where it is missing, so no frame lists it
            // twice.
            for (int i = from; i <= to; i++) {
                GifFrame gifFrame = frames.get(i);
                if (!gifFrame.mGroupItems.contains(currItem.id)) {
                    gifFrame.mGroupItems.add(currItem.id);
                }
            }
        }
        return currItem;
    }

    /**
     * Removes a grouped item from every frame and from textItems. An ungrouped item is removed
     * with all items that share its groupId, at most one per frame.
     */
    public void removeItem(final GifTextItem itemToRemove) {

        if (itemToRemove == null) {
            return;
        }
        if (itemToRemove.bGrouped) {
            for (final GifFrame gifFrame : frames) {
                // Casting to Integer calls List.remove(Object), so the id is removed by value
                // rather than used as an index.
                gifFrame.mGroupItems.remove((Integer) itemToRemove.id);
            }
            textItems.remove(itemToRemove);
        } else {
            // For an ungrouped item, its copies are found through groupId, not through id.
            final int groupId = itemToRemove.groupId;
            for (final GifFrame gifFrame : frames) {
                for (final Integer currItemId : gifFrame.mGroupItems) {
                    GifTextItem itemNext = findTextItem(currItemId);
                    if (itemNext != null) {
                        if (itemNext.groupId == groupId) {
                            gifFrame.mGroupItems.remove((Integer) itemNext.id);
                            textItems.remove(itemNext);
                            // The break leaves the for-each loop right after the list it iterates
                            // has changed, which avoids a ConcurrentModificationException on the
                            // next step.
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Removes the item's id from one frame only. A grouped item stays in textItems because other
     * frames may still list its id.
     */
    public void removeItemFromFrame(int index, GifTextItem itemToRemove) {

        if (itemToRemove == null) {
            return;
        }
        GifFrame frame = frames.get(index);
        frame.mGroupItems.remove((Integer) itemToRemove.id);
        if (itemToRemove.bGrouped) {
            return;
        }
        textItems.remove(itemToRemove);
    }

    /**
     * Commits the edit: it hides the controls, replaces the shared GifInfo's item and frame lists
     * with the working lists, and closes with the "decorate" result.
     */
    @Override
    public void onApply() {
        directorView.setVisibility(View.GONE);
        editView.setVisibility(View.GONE);
        removalView.setVisibility(View.GONE);

        // The lists are cleared and refilled rather than reassigned, so other holders of these
        // list objects see the new contents.
        gifInfo.mTextItems.clear();
        gifInfo.mTextItems.addAll(textItems);

        gifInfo.mGifFrames.clear();
        gifInfo.mGifFrames.addAll(frames);

        closeWithResult("decorate", null);
    }

}
