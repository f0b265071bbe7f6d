/*
 * Opens a work row's popup menu. The row index comes from the icon's tag, which
 * WorkAdapter.getView sets as a decimal string, and the temp folder gets the shorter menu.
 */
package com.fenvidor.media.gifmaker.album;

import android.view.View;

 class WorkMenuClickListener implements View.OnClickListener
{     final WorkAdapter adapter;
      WorkMenuClickListener(WorkAdapter adapter) { 
    	this.adapter = adapter;
    }
  public void onClick(View paramAnonymousView) { 
	  int p=Integer.parseInt((String) paramAnonymousView.getTag());
	  adapter.showMenu(paramAnonymousView, p,"temp".equals(adapter.fragment.folder));
  }
}
