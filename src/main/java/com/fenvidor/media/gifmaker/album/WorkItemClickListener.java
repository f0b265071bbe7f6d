/*
 * On a tap, passes the row's path to openWork when the fragment shows the "gmd" folder, and to
 * previewWork otherwise.
 */
package com.fenvidor.media.gifmaker.album;

import android.view.View;
import android.widget.AdapterView;

class WorkItemClickListener implements AdapterView.OnItemClickListener{
	final WorkingFragment fragment;
	  WorkItemClickListener (WorkingFragment a){
		this.fragment = a;
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		String path=(String) fragment.adapter.getItem(position);
		if( fragment.folder=="gmd"){
			fragment.openWork(path);
		}else{
			fragment.previewWork(path);
		}

	}

}
