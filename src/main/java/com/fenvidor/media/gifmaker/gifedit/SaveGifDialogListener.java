/*
 * Save-dialog handler that builds the GIF path from the chosen folder and the typed name. It then
 * reuses or derives a work file path and starts making the GIF.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvidor.media.gifmaker.util.GifUtil;

class SaveGifDialogListener implements DialogInterface.OnClickListener {
    final GifEditActivity activity;
    private final Spinner folderSpinner;
    private final String defaultFolder;
    private final EditText nameText;

    SaveGifDialogListener(GifEditActivity activity, final Spinner folderSpinner, final String defaultFolder, final EditText nameText) {
        this.activity = activity;
        this.folderSpinner = folderSpinner;
        this.defaultFolder = defaultFolder;
        this.nameText = nameText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        String selectedItem = (String) this.folderSpinner.getSelectedItem();
        String folder = selectedItem;
        // The first spinner entry stands for defaultFolder rather than its own text.
        if (this.folderSpinner.getSelectedItemPosition() == 0) {
            folder = this.defaultFolder;
        }
        String name = this.nameText.getText().toString();
        // For example, folder out and name cat give out/cat.gif, and an empty name gives out/.gif.
        String gifPath = folder + '/' + name + ".gif";
        String workPath = this.activity.gifInfo.workPath;
        // An existing work path is reused; otherwise one is derived from the GIF path with the
        // .gmd extension.
        if (workPath == null) {
            workPath = GifUtil.getWorkFilePath(this.activity, gifPath, ".gmd");
        }
        this.activity.startMakeActivity(gifPath, workPath, true);
    }
}
