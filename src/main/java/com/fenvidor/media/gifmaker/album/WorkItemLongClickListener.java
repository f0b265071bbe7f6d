/*
 * A long press passes the row's path to previewWork whatever folder is shown, unlike a plain tap,
 * which sends "gmd" works to openWork.
 */
package com.fenvidor.media.gifmaker.album;

import android.view.View;
import android.widget.AdapterView;

class WorkItemLongClickListener implements AdapterView.OnItemLongClickListener {
		final WorkingFragment fragment;
		WorkItemLongClickListener(WorkingFragment f){
		this.fragment=f;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int position,
			long id) {
		String path=(String) fragment.adapter.getItem(position);
		  fragment.previewWork(path);
		// True consumes the long press.
		return true;
	}

}
