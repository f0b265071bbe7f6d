/*
 * Builds the target path from the chosen folder and the typed name, then starts making the GIF
 * with the third startMake argument true.
 */
package com.fenvidor.media.gifmaker.gifedit.deco;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvidor.media.gifmaker.util.GifUtil;

class DecoSaveAsDialogListener implements DialogInterface.OnClickListener {
    final PhotoDecoActivity activity;
    private final Spinner spinner;
    private final String defaultDir;
    private final EditText input;

    DecoSaveAsDialogListener(PhotoDecoActivity activity, Spinner spinner, String defaultDir, EditText input) {
        this.activity = activity;
        this.spinner = spinner;
        this.defaultDir = defaultDir;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String dir = (String)this.spinner.getSelectedItem();
        // Position 0 always means defaultDir, whatever text that item shows.
        if(this.spinner.getSelectedItemPosition() == 0) {
            dir = this.defaultDir;
        }

        // The name is used as typed, without the uniqueness step of the plain save, so dir a/b and
        // name cat give a/b/cat.gif.
        String name = this.input.getText().toString();
        StringBuilder builder = (new StringBuilder(String.valueOf(dir))).append("/").append(name);
        builder.append(".gif");
        String gifPath = builder.toString();
        String workPath = this.activity.gifInfo.workPath;
        // An existing work path is reused; one is derived from the GIF path only when there is
        // none.
        if(workPath == null) {
            workPath = GifUtil.getWorkFilePath(this.activity, gifPath, ".gmd");
        }

        this.activity.startMake(gifPath, workPath, true);
    }
}
