/*
 * Save dialog handler that writes the GIF under a name made unique in the chosen folder, with the
 * work file path derived from that GIF path.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvidor.media.gifmaker.util.FileUtil;
import com.fenvidor.media.gifmaker.util.GifUtil;

class SaveNamedGifClickListener implements DialogInterface.OnClickListener {
    final PhotoDecoMultiActivity activity;
    private final Spinner spinner;
    private final String defaultFolder;
    private final EditText nameInput;

    SaveNamedGifClickListener(PhotoDecoMultiActivity activity, Spinner spinner, String defaultFolder, EditText nameInput) {
        this.activity = activity;
        this.spinner = spinner;
        this.defaultFolder = defaultFolder;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String folder = (String) spinner.getSelectedItem();
        // Spinner item 0 stands for the default folder, whose path is passed in rather than read
        // from the list.
        if (spinner.getSelectedItemPosition() == 0)
            folder = defaultFolder;
        String name = FileUtil.makeUniqueName(folder, nameInput.getText().toString(), ".gif");
        // Folder /sdcard/GIF and unique name cat give /sdcard/GIF/cat.gif.
        String gifPath = folder + "/" + name + ".gif";
        String workPath = GifUtil.getWorkFilePath(activity, gifPath, ".gmd");
        // Passes false, where SaveWorkClickListener passes true.
        activity.saveGif(gifPath, workPath, false);
    }
}
