/*
 * A fragment for adding text decorations to GIF frames and styling them. A header tap, or the
 * frames becoming ready, opens a text panel. Its confirm button either builds a new GifDecoItem
 * with a view from createDecoView or rewrites the text of an existing item, then passes it to
 * applyItem. A bottom bar switches among four panels (frame sheets, font, text colour with
 * transparency, and stroke colour with width); their handlers write into the shared selectedItem
 * and copy each change onto currentView as a StrokedTextView. Fonts come from loadFonts, and the
 * chosen font, text colour and stroke colour are saved through PrefsDialogHelper.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.common.PrefsDialogHelper;
import com.fenvidor.media.gifmaker.common.view.StrokedTextView;
import com.fenvidor.media.gifmaker.common.view.colorpicker.ColorPickerDialog;
import com.fenvidor.media.gifmaker.common.view.colorpicker.ColorChooserDialog;
import com.fenvidor.media.gifmaker.common.view.FontLoader;
import com.fenvidor.media.gifmaker.common.view.FontDownloadTask;
import com.fenvidor.media.gifmaker.common.view.FontScanner;
import com.fenvidor.media.gifmaker.gifedit.info.GifDecoItem;
import com.fenvidor.media.gifmaker.gifedit.tool.GifFramePlayer;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.LocaleHelper;
import com.fenvidor.media.gifmaker.util.callback.SuccessCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits decoItems, selectedItem, currentView, panelLayout, displayScale and the crop offsets
 * from DecoBaseFragment. Every styling handler writes to selectedItem and then restyles
 * currentView, so both are expected to describe the same decoration.
 */
public class DecoTextFragment extends DecoBaseFragment {

    private static final String TAG = DecoTextFragment.class.getSimpleName();


    /**
     * Checked while the text editor is open; onBackPressed reads this state to decide whether back
     * closes the editor or goes to the base class.
     */
    private CheckedTextView headerText;
    /**
     * Kept as a field so onActivityResult and the download callback can refresh the list that
     * onPanelReady built.
     */
    private FontAdapter fontAdapter;

    /**
     * Stores the item index and the current frame position under the keys itemId and currPos, for
     * the base fragment to read.
     */
    public static DecoTextFragment newInstance(int idx, int currPos) {

        Bundle args = new Bundle();
        args.putInt("itemId", idx);
        args.putInt("currPos", currPos);

        DecoTextFragment fragment = new DecoTextFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Opens the bottom text panel with the keyboard and wires its controls. When decoTextItem is
     * null, confirm creates a new decoration; otherwise it replaces that item's text. The textView
     * argument is not read here.
     */
    private void showTextEditor(final View panel, View textView, final GifDecoItem decoTextItem) {


        // Acts only when the panel is hidden, so a call while it is open neither reattaches
        // listeners nor resets the typed text.
        if (panel.getVisibility() != View.VISIBLE) {

            // Hides the right-hand controls while typing; cancel and confirm both turn them back
            // on.
            setRightVisible(false);


            panelLayout.setVisibility(View.VISIBLE);
            panel.setVisibility(View.VISIBLE);
            final EditText editText = (EditText) panelLayout.findViewById(R.id.edit_autofit);



            // Fills the field with the item's text and puts the cursor at its end; a new
            // decoration, or one with empty text, gets a cleared field.
            if (decoTextItem != null && !TextUtils.isEmpty(decoTextItem.text)) {
                editText.setText(decoTextItem.text);
                editText.setSelection(decoTextItem.text.length());

            } else {
                editText.setText(null);
            }

            editText.setCursorVisible(true);
            editText.requestFocus();

            // Requests the keyboard with SHOW_FORCED right after the field takes focus.
            final InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);

            // Keeps the keyboard in step with the system bars: it is shown when the system UI
            // becomes visible and hidden when the UI changes to any other state.
            panel.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {

                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }
            });


            final ListView autofitList = (ListView) panelLayout.findViewById(R.id.list_autofit);


            // The suggestion list is the saved texts with a fixed placeholder row in front, so row
            // n shows arr[n - 1].
            String[] arr = PrefsDialogHelper.getLastTexts(getActivity());
            final List<String> list = new ArrayList<>();

            list.add("[new Text]");

            for (String str : arr) {
                list.add(str);
            }

            autofitList
                    .setAdapter(new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_list_item_1, list));

            autofitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String txt = list.get(position);
                    // Row 0 is the placeholder, so choosing it clears the field instead of
                    // inserting its label.
                    if (position == 0) {
                        editText.setText(null);
                    } else {
                        editText.setText(txt);
                        editText.setSelection(txt.length());
                    }


                }

            });


            // The sheet choice and the grouping switch only matter when creating, so they are
            // disabled while an existing item is edited.
            final RadioGroup radioGroup = (RadioGroup) panelLayout.findViewById(R.id.radio_sheet);
            final Switch group = (Switch) panelLayout.findViewById(R.id.check_grouped);

            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                radioGroup.getChildAt(i).setEnabled(decoTextItem == null);
            }

            group.setEnabled(decoTextItem == null);


            ((TextView) panelLayout.findViewById(R.id.text_cancle)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel closes the panel and keyboard without changing any decoration or the
                    // saved texts.
                    headerText.setChecked(false);
                    panel.setVisibility(View.GONE);
                    panelLayout.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    setRightVisible(true);

                }
            });
            ((TextView) panelLayout.findViewById(R.id.text_confirm)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setRightVisible(true);
                    headerText.setChecked(false);

                    panel.setVisibility(View.GONE);
                    panelLayout.setVisibility(View.GONE);
                    // The text may be empty; the decoration is still created or updated, but empty
                    // text is not saved for later.
                    String text = editText.getText().toString();


                    if (decoTextItem == null) {
                        // New ids continue from the last item in decoItems, not from the largest
                        // id: with ids [0, 1, 4] the new id is 5. An empty list starts at 0.
                        int id = decoItems.size() == 0 ? 0 : decoItems.get(decoItems.size() - 1).id + 1;

                        int textColor = PrefsDialogHelper.getDecoTextColor(getActivity());
                        String path = selectedFont != null ? selectedFont.path : null;
                        // The second argument is -1 when the switch is on and otherwise equals the
                        // id. The literal 10, the saved default text colour and the chosen font
                        // path fill the remaining arguments.
                        selectedItem = new GifDecoItem(id, group.isChecked() ? -1 : id, 10, textColor, path);
                        selectedItem.FontName = selectedFont != null ? selectedFont.name : null;
                        selectedItem.bGrouped = group.isChecked();
                        selectedItem.text = text;


                        // The item is added before its view is created, so findItemById in the
                        // view's click handler can find it.
                        decoItems.add(selectedItem);

                        currentView = createDecoView(selectedItem);
                        if (currentView != null) {

                            // Placing the item at the crop origin makes both translations below
                            // zero. The scale is chosen so the on-screen scale is always 3: with
                            // displayScale 1.5, decoScale is 2 and the view scale is 2 × 1.5 = 3.
                            selectedItem.tx = cropOffsetX;
                            selectedItem.ty = cropOffsetY;
                            selectedItem.decoScale = 3.0F / displayScale;

                            currentView.setTranslationX((selectedItem.tx - cropOffsetX) * displayScale);
                            currentView.setTranslationY((selectedItem.ty - cropOffsetY) * displayScale);
                            currentView.setScaleX(selectedItem.decoScale * displayScale);
                            currentView.setScaleY(selectedItem.decoScale * displayScale);


                        }
                        updateCurrentView(true);
                    } else {
                        // Editing keeps the same item object and changes only its text;
                        // updateCurrentView redraws it.
                        selectedItem = decoTextItem;
                        selectedItem.text = text;
                        updateCurrentView(true);
                    }

                    // The duplicate check uses arr as it was read when the panel opened, and the
                    // comparison is exact and case-sensitive.
                    if (!TextUtils.isEmpty(text)) {
                        boolean isFound = false;
                        for (String str : arr) {
                            if (text.equals(str)) {
                                isFound = true;
                                break;
                            }
                        }
                        if (!isFound) {

                            PrefsDialogHelper.addLastText(getActivity(), text);
                        }
                    }


                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    // For edits the radio group is disabled, so the checked button id is whatever
                    // was last chosen; the frame position is passed along with it.
                    applyItem(radioGroup.getCheckedRadioButtonId(), selectedItem, currPos);


                }
            });
        }


    }


    /**
     * Font given to new decorations. loadFonts sets it from preferences or the first list entry,
     * and a font pick replaces it.
     */
    private FontItem selectedFont = null;

    /**
     * Matches names without regard to case, through FontItem.equals, which accepts a String.
     */
    private boolean containsFontName(List<FontItem> fonts, String name) {
        for (FontItem fi : fonts) {
            if (fi.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the list in a fixed order: fonts found in the font folder on external storage, then
     * preloaded family names not already present, then system fonts sorted by name, then the
     * download entry. Directory fonts keep the iteration order of the returned HashMap.
     */
    private List<FontItem> loadFonts() {

        List<FontItem> allFonts = new ArrayList<>();
        HashMap<String, String> map = FontScanner.scanFontDirectory(
                new File(Environment.getExternalStorageDirectory(), "font")
                        .getAbsolutePath());
        if (map != null) {


            for (Map.Entry<String, String> pair : map.entrySet()) {
                allFonts.add(new FontItem(pair.getKey(), pair.getValue()));
            }
        }


        // Preloaded families get a null path, so they are later loaded by name through FontLoader.
        // A family whose name matches a directory font, ignoring case, is skipped.
        for (String str : FontLoader.getInstance(getActivity()).getPreloadedFamilyNames()) {

            if (!containsFontName(allFonts, str)) {
                allFonts.add(new FontItem(str, null));
                AppLogger.info(TAG, " DownloadableFonts   " + str);
            }
        }

        // System fonts are sorted on their own, so they always come after directory and preloaded
        // entries whatever their names.
        map = FontScanner.scanSystemFonts();
        if (map != null) {
            List<FontItem> fontList = new ArrayList<>();
            for (Map.Entry<String, String> pair : map.entrySet()) {
                fontList.add(new FontItem(pair.getKey(), pair.getValue()));
            }
            // compareTo is case-sensitive, so upper-case names sort before lower-case ones; for
            // example, Zeta comes before alpha.
            Collections.sort(fontList, new Comparator<FontItem>() {
                @Override
                public int compare(FontItem lhs, FontItem rhs) {
                    return lhs.name.compareTo(rhs.name);
                }
            });
            allFonts.addAll(fontList);
        }
        // The saved font is restored only while selectedFont is null; after that, reloads keep the
        // current value.
        if (selectedFont == null) {


            String item = PrefsDialogHelper.getDecoFontPath(getActivity());
            if (item != null) {
                // The saved value has the form name;path, as written by the font click handler. A
                // path stored as the text null becomes a real null here, and values without a
                // semicolon are ignored.
                String[] strs = item.split(";");
                if (strs != null && strs.length > 1) {
                    selectedFont = new FontItem(strs[0], "null".equals(strs[1]) ? null : strs[1]);
                }
                if (selectedFont != null && allFonts.contains(selectedFont.name)) {
                    selectedFont = null;
                }

            }

            // Falls back to the first entry; the download entry is added after this point, so it
            // is never picked here.
            if (selectedFont == null && allFonts.size() > 0) {
                selectedFont = allFonts.get(0);
            }
        }
        // Last entry opens the font download dialog
        allFonts.add(new FontItem(getActivity().getString(R.string.find_fonts), "no_font"));

        return allFonts;

    }


    /**
     * Hides the text panel and keyboard before the base class closes; if the views were never set
     * up, it goes straight to super.close.
     */
    @Override
    protected void close() {

        if (headerText != null && panelLayout != null) {
            headerText.setChecked(false);

            final View panel = panelLayout.findViewById(R.id.panel_autofit);
            panel.setVisibility(View.GONE);
            final EditText editText = (EditText) panelLayout.findViewById(R.id.edit_autofit);

            if (editText != null) {
                final InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
        super.close();
    }


    /**
     * Tapping the header flips its check mark and opens the editor for a new decoration. If the
     * panel is already open, showTextEditor does nothing and only the check mark changes.
     */
    @Override
    protected void onViewReady(View v) {

        final View panel = panelLayout.findViewById(R.id.panel_autofit);
        headerText = (CheckedTextView) v.findViewById(R.id.header_text);
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerText.setChecked(!headerText.isChecked());
                showTextEditor(panel, null, null);
            }
        });
    }

    /**
     * Pairs a display name with a font file path. A null path means the font is loaded by family
     * name through FontLoader, and the path no_font marks the download entry.
     */
    private class FontItem {
        public String name;
        public String path;

        public FontItem(String name, String path) {
            this.name = name;
            this.path = path;
        }

        @Override
        public boolean equals(Object other) {
            if (other == null) {
                return false;
            }
            // A String argument is compared with the name, ignoring case, which is what lets
            // containsFontName work with plain names. Any other argument, another FontItem
            // included, falls back to identity.
            if (other instanceof String) {
                return ((String) other).equalsIgnoreCase(name);
            }
            return super.equals(other);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_deco_text;
    }

    /**
     * Wires the bottom styling bar, starting with panel_frames as the shown panel. Every handler
     * below reads selectedItem and currentView when it fires, so it sees the current selection.
     */
    @Override
    protected void onPanelReady(View v2) {
        final View panel_frames = v2.findViewById(R.id.panel_frames);
        final View panel_font = v2.findViewById(R.id.panel_font);
        final View panel_text_color = v2.findViewById(R.id.panel_text_color);
        final View panel_stroke = v2.findViewById(R.id.panel_stroke);

        final View textColor = v2.findViewById(R.id.text_textcolor);
        final View strokeColor = v2.findViewById(R.id.text_stroke_color);
        final SeekBar seekTransparent = (SeekBar) v2
                .findViewById(R.id.seek_transparent);
        final SeekBar seekStrokeWidth = (SeekBar) v2
                .findViewById(R.id.seek_stroke_width);


        // panelView records which styling panel is showing; the menu listener compares taps
        // against it to ignore a repeat tap.
        panelView = panel_frames;
        final LinearLayout barMenu = (LinearLayout) v2.findViewById(R.id.bar_menu);

        final CheckedTextView text_sheets = (CheckedTextView) v2.findViewById(R.id.text_sheets);
        final CheckedTextView text_font = (CheckedTextView) v2.findViewById(R.id.text_font);
        final CheckedTextView text_color = (CheckedTextView) v2.findViewById(R.id.text_color);
        final CheckedTextView text_stroke = (CheckedTextView) v2.findViewById(R.id.text_stroke);


        // Clears all four tabs, then either returns early or opens the matching panel and checks
        // the tapped tab. It returns early when the tapped tab's panel is already shown, and also
        // for the font, colour and stroke tabs when currentView is not a TextView.
        View.OnClickListener menuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text_sheets.setChecked(false);
                text_font.setChecked(false);
                text_color.setChecked(false);
                text_stroke.setChecked(false);

                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up);

                if (v.getId() == R.id.text_sheets) {
                    if (panelView != null && panelView == panel_frames) {
                        return;
                    }
                    dismissPanel(barMenu);
                    panel_frames.setVisibility(View.VISIBLE);
                    panel_frames.setAnimation(anim);
                    panelView = panel_frames;
                } else if (v.getId() == R.id.text_font) {
                    if (panelView != null && panelView == panel_font) {
                        return;
                    }
                    if (currentView == null || !(currentView instanceof TextView)) {
                        return;
                    }

                    dismissPanel(barMenu);
                    panel_font.setVisibility(View.VISIBLE);
                    panel_font.setAnimation(anim);
                    panelView = panel_font;
                } else if (v.getId() == R.id.text_color) {
                    if (panelView != null && panelView == panel_text_color) {
                        return;
                    }
                    if (currentView == null || !(currentView instanceof TextView)) {
                        return;
                    }
                    dismissPanel(barMenu);
                    // The seek position is the inverse of transparent: an item with transparent 55
                    // shows as progress 200.
                    if (selectedItem != null) {
                        seekTransparent.setProgress(255 - selectedItem.transparent);
                    }
                    panel_text_color.setVisibility(View.VISIBLE);
                    panel_text_color.setAnimation(anim);
                    panelView = panel_text_color;
                } else if (v.getId() == R.id.text_stroke) {
                    if (panelView != null && panelView == panel_stroke) {
                        return;
                    }
                    if (currentView == null || !(currentView instanceof TextView)) {
                        return;
                    }
                    dismissPanel(barMenu);
                    if (selectedItem != null) {
                        seekStrokeWidth.setProgress(selectedItem.strokeWidth);
                    }
                    panel_stroke.setVisibility(View.VISIBLE);
                    panel_stroke.setAnimation(anim);
                    panelView = panel_stroke;
                }
                ((CheckedTextView) v).setChecked(true);
            }
        };


        text_sheets.setOnClickListener(menuListener);
        text_font.setOnClickListener(menuListener);
        text_color.setOnClickListener(menuListener);
        text_stroke.setOnClickListener(menuListener);

        // Resolves the theme's list item height and converts it to pixels with the display
        // metrics; FontAdapter uses that value as its square cell size.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        TypedValue.coerceToString(typedValue.type, typedValue.data);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int itemSize = (int) typedValue.getDimension(metrics);
        int spaceSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());

        // The layout may provide the list as list_font or as list_font_grid; both are handled
        // through the AdapterView interface.
        AdapterView<ListAdapter> fontList = (AdapterView<ListAdapter>) v2.findViewById(R.id.list_font);
        if (fontList == null) {
            fontList = (AdapterView<ListAdapter>) v2.findViewById(R.id.list_font_grid);
        }
        // This list object backs fontAdapter and is captured by the click handler and the download
        // callback, so changes made through it appear once the adapter is notified.
        final List<FontItem> fonts = loadFonts();

        final ProgressBar loading = (ProgressBar) v2.findViewById(R.id.loading);

        fontAdapter = new FontAdapter(getActivity(), fonts, true, itemSize);
        fontList.setAdapter(fontAdapter);
        fontList.setSelected(true);
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            // Offers only downloadable fonts whose names are not in subjectnames. Only a Korean
            // locale fills the map, from two string arrays paired by index; every other locale
            // gets the dialog with just a message.
            private void showFontDownloadDialog(Context context, List<String> subjectnames) {
                Map<String, String> fontMap = new HashMap<>();


                if ("ko".equalsIgnoreCase(LocaleHelper.getLanguage(getActivity()))) {
                    String[] familynames = context.getResources().getStringArray(R.array.kr_family_names);
                    String[] familyurls = context.getResources().getStringArray(R.array.kr_family_urls);
                    for (int i = 0; i < familynames.length; i++) {
                        if (!subjectnames.contains(familynames[i])) {
                            fontMap.put(familynames[i], familyurls[i]);

                        }
                    }
                }


                // The order of the HashMap's keys sets the order of the dialog rows.
                final String[] fontNames = new String[fontMap.keySet().size()];
                fontMap.keySet().toArray(fontNames);

                AppLogger.info(TAG, " download font : " + fontNames.length);
                String errMsg = getString(R.string.msg_find_fonts);

                ContextThemeWrapper cw = new ContextThemeWrapper(context,
                        R.style.AlertDialogCustom);

                AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                builder.setTitle(R.string.find_fonts);
                if (fontNames == null || fontNames.length == 0) {
                    builder.setMessage(R.string.msg_find_fonts);
                } else {

                    final Map<String, String> map = fontMap;
                    builder.setItems(fontNames, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes fontNames directly, and the bound check skips any
                            // value outside it.
                            if (which < fontNames.length) {
                                final String fontName = fontNames[which];
                                SuccessCallback sc = new SuccessCallback() {
                                    @Override
                                    public void onSuccess(Object msg) {
                                        onFontDownloaded((String) msg);
                                    }

                                    // A non-null result is used as the new font's file path and
                                    // inserted at the top of the list. A null result shows a
                                    // failure toast that formats request_failed with 0.
                                    public void onFontDownloaded(String msg) {

                                        AppLogger.info(TAG, " download font : " + msg);
                                        if (msg != null) {
                                            fonts.add(0, new FontItem(fontName, msg));
                                            fontAdapter.notifyDataSetChanged();
                                        } else {
                                            String errMsg = getActivity().getString(R.string.request_failed, 0);
                                            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();

                                        }

                                    }
                                };
                                // The task receives the font name and its URL from the map, and is
                                // given the loading bar.
                                new FontDownloadTask(loading, sc).execute(fontName, map.get(fontName));
                            }


                        }
                    });
                }
                builder.setNegativeButton(R.string.close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Font picks are ignored until a decoration is selected.
                if (selectedItem != null) {

                    // The download entry opens the dialog with every current name, so fonts
                    // already listed are left out.
                    if ("no_font".equals(fonts.get(position).path)) {
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < fonts.size(); i++) {
                            list.add(fonts.get(i).name);
                        }

                        showFontDownloadDialog(getActivity(), list);
                    } else {
                        fontAdapter.setSelectedPosition(position);
                        selectedItem.FontName = fonts.get(position).name;
                        selectedItem.FontPath = fonts.get(position).path;
                        if (currentView != null && currentView instanceof TextView) {
                            AppLogger.info(TAG, " lastItem.FontPath   " + selectedItem.FontPath);
                            // A null path means the font is a family loaded by name; otherwise the
                            // typeface is created from the file.
                            if (selectedItem.FontPath == null) {
                                FontLoader.getInstance(getActivity()).loadInto(getActivity(), selectedItem.FontName, (StrokedTextView) currentView, null);
                            } else {

                                Typeface tf = Typeface.createFromFile(selectedItem.FontPath);
                                ((StrokedTextView) currentView).setTypeface(tf);
                            }
                        }

                        selectedFont = new FontItem(selectedItem.FontName, selectedItem.FontPath);
                        // Replaces the picked slot with the current choice. The same
                        // list object backs fontAdapter, so the adapter shows the change on its
                        // next redraw.
                        fonts.set(position, selectedFont);
                        // String concatenation writes a null path as the text null, which
                        // loadFonts turns back into null on the next load.
                        PrefsDialogHelper.saveDecoFontPath(getActivity(), selectedItem.FontName + ";" + selectedItem.FontPath);
                        // Posting updateRunnable runs it after the current work on the view's
                        // message queue, following the typeface change.
                        currentView.post(updateRunnable);
                    }
                }

            }
        });


        AdapterView<ListAdapter> colorGrid = (AdapterView<ListAdapter>) v2.findViewById(R.id.grid_color);
        if (colorGrid == null) {
            colorGrid = (AdapterView<ListAdapter>) v2.findViewById(R.id.grid_color_grid);
        }
        // Both colour grids share one ColorAdapter, whose items are int colours.
        final ColorPickerDialog.ColorAdapter colorAdapter = new ColorPickerDialog.ColorAdapter(getActivity(), 3);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setSelected(true);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedItem != null) {
                    // The tapped colour goes to the item and the view, and is also saved as the
                    // default colour for new decorations.
                    int txtColor = (int) colorAdapter.getItem(position);

                    selectedItem.textColor = txtColor;
                    if (currentView != null && currentView instanceof TextView) {
                        ((StrokedTextView) currentView).setTextColor(txtColor);
                    }
                    PrefsDialogHelper.saveDecoTextColor(getActivity(), selectedItem.textColor);
                }

            }
        });

        AdapterView<ListAdapter> strokeColorGrid = (AdapterView<ListAdapter>) v2.findViewById(R.id.grid_stroke);
        if (strokeColorGrid == null) {
            strokeColorGrid = (AdapterView<ListAdapter>) v2.findViewById(R.id.grid_stroke_grid);
        }

        strokeColorGrid.setAdapter(colorAdapter);
        strokeColorGrid.setSelected(true);
        // A stroke colour from the grid updates only the item and the view; the saved stroke
        // default is written only by the stroke dialog below.
        strokeColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedItem != null) {
                    int txtColor = (int) colorAdapter.getItem(position);

                    selectedItem.strokeColor = txtColor;
                    if (currentView != null && currentView instanceof TextView) {
                        ((StrokedTextView) currentView).setStrokeColor(txtColor);
                    }

                }

            }
        });

        textColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the saved default colour, not the selected item's colour.
                // Each change is applied at once and saved as the new default.
                int currColor = PrefsDialogHelper.getDecoTextColor(getActivity());
                ColorChooserDialog dg = new ColorChooserDialog(
                        getActivity(), currColor);
                dg.setTitle(R.string.textcolor);
                dg.setAlphaSliderVisible(true);
                dg.setHexValueEnabled(true);
                dg.setOnColorChangedListener(new ColorChooserDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        AppLogger.info(TAG, " color %d", color);
                        selectedItem.textColor = color;
                        if (currentView != null && currentView instanceof TextView) {
                            ((StrokedTextView) currentView).setTextColor(color);
                        }

                        PrefsDialogHelper.saveDecoTextColor(getActivity(), selectedItem.textColor);
                    }

                });
                dg.show();
            }
        });
        strokeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the saved default stroke colour, and every change updates the item,
                // the view and that saved default.
                int currColor = PrefsDialogHelper.getDecoStrokeColor(getActivity());

                ColorChooserDialog dg = new ColorChooserDialog(
                        getActivity(), currColor);
                dg.setTitle(R.string.stroke);
                dg.setAlphaSliderVisible(true);
                dg.setHexValueEnabled(true);
                dg.setOnColorChangedListener(new ColorChooserDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        selectedItem.strokeColor = color;
                        if (currentView != null && currentView instanceof TextView) {
                            ((StrokedTextView) currentView).setStrokeColor(color);
                        }

                        PrefsDialogHelper.saveDecoStrokeColor(getActivity(), selectedItem.strokeColor);
                    }
                });
                dg.show();
            }
        });


        seekTransparent
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    // progress maps inversely to transparent, and transparent maps to view alpha:
                    // progress 200 gives transparent 55 and alpha 55 / 255 ≈ 0.216. The
                    // setProgress call when the colour panel opens writes the item's own value
                    // back.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (selectedItem != null) {
                            selectedItem.transparent = 255 - progress;

                            if (currentView instanceof TextView) {
                                currentView.setAlpha(selectedItem.transparent / 255f);
                            }
                        }

                    }
                });
        seekStrokeWidth
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    // Also runs for the setProgress call made when the stroke panel opens, which
                    // writes the item's own width back unchanged.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int width, boolean isFromUser) {

                        if (currentView != null) {


                            selectedItem.strokeWidth = width;

                            if (currentView instanceof StrokedTextView) {
                                ((StrokedTextView) currentView).setStrokeWidth(selectedItem.strokeWidth);
                            }
                        }

                    }
                });
    }


    /**
     * Shows fonts as fixed-size cells; with preview on, each cell shows the font's name drawn in
     * that font.
     */
    private class FontAdapter extends BaseAdapter {

        private int itemSize = 48;
        private Context context;
        private LayoutInflater inflater;
        private List<FontItem> fonts;
        private boolean showFontPreview = true;
        private int selectedPosition = -1;

        public FontAdapter(Context context, List<FontItem> fonts,
                           boolean isFontList, int itemSize) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fonts = fonts;
            this.showFontPreview = isFontList;
            this.itemSize = itemSize;
        }

        public void setSelectedPosition(int pos) {
            selectedPosition = pos;

        }

        /**
         * Refills the existing list in place instead of swapping the reference, so the list
         * captured by the click handlers in onPanelReady stays the one the adapter shows.
         */
        public void replaceFonts(List<FontItem> items) {


            fonts.clear();
            fonts.addAll(items);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fonts == null ? 0 : fonts.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the font's name, not the FontItem.
            return fonts.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView lab;
            // New cells get a square size of itemSize pixels and centred text; recycled cells keep
            // those settings.
            if (convertView == null) {
                lab = new CheckedTextView(context);

                lab.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
                lab.setGravity(Gravity.CENTER);
            } else {
                lab = (CheckedTextView) convertView;
            }

            // Without preview, the cell shows this fixed sample text in its default typeface.
            String text = " Abcd ";
            if (showFontPreview) {
                String fontPath = fonts.get(position).path;
                AppLogger.info(TAG, " fontPath " + fontPath);
                // Typeface errors are printed and the cell still shows the name, in whatever
                // typeface the view already had.
                try {
                    if (fontPath == null) {
                        FontLoader.getInstance(context).loadInto(context, fonts.get(position).name, lab, null);
                    } else {

                        Typeface tf = Typeface.createFromFile(fontPath);

                        lab.setTypeface(tf);
                    }



                } catch (Exception e) {

                    e.printStackTrace();

                }
                text = fonts.get(position).name;
            } else {
                lab.setGravity(Gravity.CENTER);
            }
            lab.setLines(2);
            lab.setKeepScreenOn(true);
            // Labels are cut to 12 characters; for example, Handwriting Bold becomes Handwriting
            // followed by a space.
            lab.setText(text.length() > 12 ? text.substring(0, 12) : text);
            lab.setPadding(5, 10, 5, 10);
            return lab;
        }

    }

    /**
     * While the editor is open, back closes the panel and keyboard and is consumed here; otherwise
     * the base class decides.
     */
    @Override
    public boolean onBackPressed() {

        if (headerText != null && headerText.isChecked()) {
            headerText.setChecked(false);
            final View panel = panelLayout.findViewById(R.id.panel_autofit);
            panel.setVisibility(View.GONE);
            final EditText editText = (EditText) panelLayout.findViewById(R.id.edit_autofit);

            if (editText != null) {
                final InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            }
            return true;
        } else {
            return super.onBackPressed();
        }

    }

    @Override
    protected String getDecoType() {
        return "text";
    }


    /**
     * Opens the editor straight away when no decoration is selected, so the text tool starts with
     * typing.
     */
    @Override
    protected void onFramesReady() {
        setTitle(R.string.deco_text);

        if (selectedItem == null) {
            showTextEditor(panelLayout.findViewById(R.id.panel_autofit), null, null);
        }
    }

    /**
     * Delegates view creation to GifFramePlayer with the current scale and crop offsets. The click
     * handler reads the item id from the view's tag, and ignores views whose id is no longer in
     * decoItems.
     */
    @Override
    protected View createDecoView(GifDecoItem decoItem) {
        return GifFramePlayer.createDecoView(frameView, decoItem, displayScale, cropOffsetX, cropOffsetY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {

                    GifDecoItem item;
                    int itemId;
                    // Tapping the view that is already current reopens the editor for its item.
                    // Tapping another view makes it current, sets prevPos to the current frame
                    // position and schedules updateRunnable.
                    if (currentView != null && v.equals(currentView)) {
                        itemId = (int) v.getTag();
                        item = findItemById(itemId, decoItems);
                        if (item != null) {
                            showTextEditor(panelLayout.findViewById(R.id.panel_autofit), v, item);
                        }
                    } else {
                        currentView = v;
                        itemId = (int) v.getTag();
                        item = findItemById(itemId, decoItems);
                        if (item != null && currentView != null) {
                            prevPos = currPos;
                            selectedItem = item;
                            currentView.post(updateRunnable);
                        }
                    }
                }
            }
        }, null);

    }

    /**
     * For request code 41, a cancelled result rebuilds the font list on the UI thread, inside the
     * list the adapter already holds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 41) {

            if (resultCode == Activity.RESULT_CANCELED) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        List<FontItem> fonts = loadFonts();
                        fontAdapter.replaceFonts(fonts);
                    }
                });
            }
        }
    }

}
