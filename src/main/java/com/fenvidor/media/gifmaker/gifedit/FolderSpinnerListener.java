/*
 * Tracks which save folder is chosen in the folder spinner. Position 0 stands for defaultFolder,
 * the last position opens a folder picker, and any other position names a folder from folderNames.
 * selectedIndex holds the last position actually accepted and is shared with FolderNameCallback,
 * which updates it once the picker returns a name.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.setting.SettingActivity;

class FolderSpinnerListener implements AdapterView.OnItemSelectedListener {
    final GifEditActivity activity;
    int selectedIndex;
    private final String defaultFolder;
    private final String[] folderNames;
    private final Spinner spinner;
    private final ArrayAdapter adapter;

    FolderSpinnerListener(GifEditActivity gifEditActivity, String defaultFolder, String[] folderNames, Spinner spinner, ArrayAdapter arrayAdapter) {
    	this.activity = gifEditActivity;
		this.defaultFolder = defaultFolder;
		this.folderNames = folderNames;
		this.spinner = spinner;
		this.adapter = arrayAdapter;
		
    	this.selectedIndex = 0;
    }

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        String path;
        // The picker starts from the folder of the previous choice, not the entry just tapped.
        if (selectedIndex == 0) {
            path = defaultFolder;
        } else {
            path = folderNames[selectedIndex];
        }
        // the last entry lets the user pick another folder
        if (pos == folderNames.length - 1) {
            // selectedIndex is left alone here; with three entries, tapping position 2 opens the
            // picker, while tapping position 1 stores 1.
            AppHelper.showFolderPicker(activity, path, false, new FolderNameCallback(this, pos, folderNames, adapter, spinner));
        } else {
            selectedIndex = pos;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        int i;
        // Looks for the saved setting among the names; without a match, selectedIndex keeps its
        // old value, and the spinner is set to it either way.
        String folderName = SettingActivity.getSaveFolder(activity);
        for (i = 0; i < folderNames.length; i++) {
            if (folderNames[i].equals(folderName)) {
                selectedIndex = i;
                break;
            }
        }
        spinner.setSelection(selectedIndex);
    }
}
