/*
 * Builds a color picker dialog in code. onCreate lays out a preview strip, four 0–255 sliders
 * (alpha, red, green, blue), a hex field and an OK button. The color field is the single shared
 * state: slider moves rebuild it through setColorFromSliders, hex edits rebuild it through
 * setColorFromHex, and showColor pushes it back into every view. The updating flag keeps those
 * programmatic writes from calling back into the listeners. setAlphaSliderVisible and
 * setHexValueEnabled are read only in onCreate, so they must be called before the dialog is first
 * shown.
 */
package com.fenvidor.media.gifmaker.common.view.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Dialog that picks one ARGB color with a slider per channel, a preview and an optional hex
 * field. The alpha slider and the hex field are hidden unless enabled. OK hands the color to the
 * listener and dismisses the dialog.
 */
public class ColorChooserDialog extends Dialog {

    /**
     * Receives the chosen color only when OK is pressed, not on each slider or hex change.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Current ARGB color. When the alpha slider is hidden, onCreate forces its alpha to 0xFF, so
     * 0x80FF0000 becomes 0xFFFF0000.
     */
    private int color;
    private boolean alphaSliderVisible = false;
    private boolean hexValueEnabled = false;
    private OnColorChangedListener listener;

    /**
     * Index 0 is alpha, 1 red, 2 green and 3 blue, the order setColorFromSliders and showColor
     * use.
     */
    private final SeekBar[] channels = new SeekBar[4];
    private View preview;
    private EditText hexEdit;
    /**
     * True while code rather than the user sets slider progress or hex text, so the change
     * listeners do not derive the color again partway through an update.
     */
    private boolean updating = false;

    public ColorChooserDialog(Context context, int initialColor) {
        super(context);
        this.color = initialColor;
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaSliderVisible = visible;
    }

    public void setHexValueEnabled(boolean enabled) {
        hexValueEnabled = enabled;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 12 dp converted to pixels; the preview is four times this high.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        preview = new View(context);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4 * pad));

        // Channel order: alpha, red, green, blue.
        for (int i = 0; i < channels.length; i++) {
            SeekBar bar = new SeekBar(context);
            // Each channel is one byte, so progress 0..255 maps straight onto Color.argb.
            bar.setMax(255);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // showColor's own setProgress calls land here as well. Without this check,
                    // each of its four calls would rebuild the color from sliders that are only
                    // partly updated.
                    if (!updating) {
                        setColorFromSliders();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            channels[i] = bar;
            root.addView(bar);
        }
        // The alpha bar stays in the array so the indexes hold, but it is GONE unless enabled.
        channels[0].setVisibility(alphaSliderVisible ? View.VISIBLE : View.GONE);

        hexEdit = new EditText(context);
        hexEdit.setSingleLine(true);
        hexEdit.setVisibility(hexValueEnabled ? View.VISIBLE : View.GONE);
        hexEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This is the same guard as the sliders use; otherwise showColor's setText would
                // be parsed back in as user input.
                if (!updating) {
                    setColorFromHex(s.toString());
                }
            }
        });
        root.addView(hexEdit);

        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Delivers the last color from the sliders or the hex field. With no listener,
                    // OK only closes the dialog.
                    listener.onColorChanged(color);
                }
                dismiss();
            }
        });
        root.addView(ok);

        setContentView(root);
        // With no alpha slider the user cannot change alpha, so the color is made opaque before it
        // is first shown.
        if (!alphaSliderVisible) {
            color = color | 0xFF000000;
        }
        showColor();
    }

    private void setColorFromSliders() {
        // A hidden alpha bar means fully opaque.
        int alpha = alphaSliderVisible ? channels[0].getProgress() : 255;
        color = Color.argb(alpha, channels[1].getProgress(), channels[2].getProgress(), channels[3].getProgress());
        showColor();
    }

    /**
     * "RRGGBB" or "AARRGGBB", with or without '#'. Other text leaves the color unchanged.
     */
    private void setColorFromHex(String text) {
        String hex = text.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        // Partial input typed so far, such as "#FF00", is ignored until it reaches 6 or 8 digits.
        if (hex.length() != 6 && hex.length() != 8) {
            return;
        }
        try {
            // The text is parsed as a long so that 8 digits above 7FFFFFFF, such as FF112233, do
            // not overflow. The int cast then keeps the low 32 bits as the ARGB value.
            long value = Long.parseLong(hex, 16);
            int parsed = (int) value;
            // Six digits carry no alpha byte. With no alpha slider, any typed alpha is also
            // replaced, so "80112233" becomes 0xFF112233.
            if (hex.length() == 6 || !alphaSliderVisible) {
                parsed = parsed | 0xFF000000;
            }
            color = parsed;
            // The sliders and preview follow the typed value, but the hex field itself is not
            // rewritten while the user is typing in it.
            updating = true;
            channels[0].setProgress(Color.alpha(color));
            channels[1].setProgress(Color.red(color));
            channels[2].setProgress(Color.green(color));
            channels[3].setProgress(Color.blue(color));
            updating = false;
            preview.setBackgroundColor(color);
        } catch (NumberFormatException e) {
        }
    }

    private void showColor() {
        updating = true;
        channels[0].setProgress(Color.alpha(color));
        channels[1].setProgress(Color.red(color));
        channels[2].setProgress(Color.green(color));
        channels[3].setProgress(Color.blue(color));
        preview.setBackgroundColor(color);
        if (alphaSliderVisible) {
            // Shows all eight digits, such as #80FF0000.
            hexEdit.setText(String.format("#%08X", color));
        } else {
            // The alpha byte is dropped, so 0xFF336699 shows as #336699.
            hexEdit.setText(String.format("#%06X", color & 0xFFFFFF));
        }
        updating = false;
    }
}
