/*
 * Handles the confirm button of the save dialog. It builds the output .gif path in the chosen
 * folder, using a name made unique there, and derives the matching .gmd work file path. It then
 * starts the make activity with both paths.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvidor.media.gifmaker.util.FileUtil;
import com.fenvidor.media.gifmaker.util.GifUtil;

class SaveDialogClickListener implements DialogInterface.OnClickListener {
    final GifEditActivity activity;
    private final Spinner spinner;
    private final String defaultFolder;
    private final EditText nameText;

    SaveDialogClickListener(GifEditActivity gifEditActivity, Spinner spinner, String defaultFolder, EditText nameText) {
    	this.activity =  gifEditActivity;
		this.spinner =  spinner;
		this.defaultFolder =  defaultFolder;
		this.nameText =  nameText;
    }

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		String path;
		dialog.dismiss();
		path = (String) spinner.getSelectedItem();
		// Position 0 stands for defaultFolder, the same rule FolderSpinnerListener uses; other
		// positions use the spinner item's text as the folder path.
		if (spinner.getSelectedItemPosition() == 0) {
			path = defaultFolder;
		}
		// The path is the folder, a slash, the name from makeUniqueName, and then ".gif" appended
		// here.
		String outputname = path + "/"
				+ FileUtil.makeUniqueName(path,nameText.getText().toString(), ".gif") + ".gif";
		String workfile = GifUtil.getWorkFilePath(activity, outputname, ".gmd");
		activity.startMakeActivity(outputname, workfile, false);
	}
}
