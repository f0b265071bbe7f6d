/*
 * Builds a fresh target path for a new save, with a name made unique in the chosen folder, a newly
 * derived work path, and false as the third startMake argument.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvidor.media.gifmaker.util.FileUtil;
import com.fenvidor.media.gifmaker.util.GifUtil;

class DecoSaveDialogListener implements DialogInterface.OnClickListener {
    final PhotoDecoActivity activity;
    private final Spinner spinner;
    private final String defaultDir;
    private final EditText input;

    DecoSaveDialogListener(PhotoDecoActivity activity, Spinner spinner, String defaultDir, EditText input) {
        this.activity = activity;
        this.spinner = spinner;
        this.defaultDir = defaultDir;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String dir = (String)this.spinner.getSelectedItem();
        // Position 0 always stands for defaultDir.
        if(this.spinner.getSelectedItemPosition() == 0) {
            dir = this.defaultDir;
        }

        String name = FileUtil.makeUniqueName(dir, this.input.getText().toString(), ".gif");
        StringBuilder builder = (new StringBuilder(String.valueOf(dir))).append("/").append(name);
        // The .gif extension is appended after makeUniqueName returns.
        builder.append(".gif");
        String gifPath = builder.toString();
        // Unlike the save-as path, any existing work path of the activity is ignored here.
        String workPath = GifUtil.getWorkFilePath(this.activity, gifPath, ".gmd");
        this.activity.startMake(gifPath, workPath, false);
    }
}
