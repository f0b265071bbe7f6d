/*
 * Save-dialog handler that turns the spinner choice, optionally joined with the file name, into a
 * path. It then asks the fragment to save its frames there with the given work file path.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;

class SaveNamedGifListener implements DialogInterface.OnClickListener {
    final GifFrameFragment fragment;
    private final Spinner spinner;
    private final CheckBox checkBox;
    private final String fileName;
    private final Activity activity;
    private final String workFilePath;

    SaveNamedGifListener(final GifFrameFragment fragment, final Spinner spinner, final CheckBox checkBox, final String fileName, final Activity activity, final String workFilePath) {
        this.fragment = fragment;
        this.spinner = spinner;
        this.checkBox = checkBox;
        this.fileName = fileName;
        this.activity = activity;
        this.workFilePath = workFilePath;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        String path;
        dialogInterface.dismiss();
        String selectedItem = (String) this.spinner.getSelectedItem();
        // A checked box gives folder/fileName, so out and a.gif give out/a.gif; unchecked, the
        // spinner text alone is the path.
        if (this.checkBox.isChecked()) {
            path = selectedItem + '/' + this.fileName;
        } else {
            path = selectedItem;
        }
        this.fragment.saveFrames(this.activity, path, this.workFilePath);
    }
}
