package com.fenvidor.media.gifmaker.setting;

import android.view.View;

class RowClickListener implements View.OnClickListener {
    final IconListAdapter adapter;
	private final int position;

    RowClickListener(IconListAdapter adapter, final int position) {
    	this.adapter = adapter;
        this.position = position;
	}

	@Override
	public void onClick(View view) 
	{
		// The dialog closes before the value is applied. If a listener rejects the value,
		// it is not stored or selected.
		view.requestFocus();
		adapter.preference.getDialog().dismiss();
		if (!adapter.preference.callChangeListener(adapter.preference.entryValues[position])) return;
	    adapter.preference.editor.putString(adapter.preference.preferenceKey, adapter.preference.entryValues[position].toString());
	    adapter.preference.selectedIndex = position;
	    adapter.preference.editor.commit();
	}
}
