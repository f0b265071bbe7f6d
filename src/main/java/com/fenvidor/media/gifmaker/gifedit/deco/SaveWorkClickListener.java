/*
 * Save dialog handler like SaveNamedGifClickListener, but it uses the typed name as it is, with no
 * uniqueness step, and keeps the GIF's existing work path when it has one.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvidor.media.gifmaker.util.GifUtil;

class SaveWorkClickListener implements DialogInterface.OnClickListener {
    final PhotoDecoMultiActivity activity;
    private final Spinner spinner;
    private final String defaultFolder;
    private final EditText nameInput;

    SaveWorkClickListener(PhotoDecoMultiActivity activity, Spinner spinner, String folder, EditText nameInput) {
        this.spinner = spinner;
        this.defaultFolder = folder;
        this.nameInput = nameInput;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String selectedItem;
        dialog.dismiss();
        selectedItem = (String) spinner.getSelectedItem();
        String folder = selectedItem;
        // Position 0 maps to the default folder passed in.
        if (spinner.getSelectedItemPosition() == 0)
            folder = defaultFolder;
        String name = nameInput.getText().toString();
        String gifPath = folder + "/" + name + ".gif";
        String workPath = activity.gifInfo.workPath;
        // A work path already set on gifInfo is kept; only when it is null is one derived from
        // gifPath with the .gmd extension.
        workPath = workPath != null ? workPath : GifUtil.getWorkFilePath(activity, gifPath, ".gmd");
        // Passes true, where SaveNamedGifClickListener passes false.
        activity.saveGif(gifPath, workPath, true);
    }
}
