/*
 * Fills the owning fragment's path list from the work folder with files whose names end with the
 * fragment's folder string, sorted newest first by FileTimeComparator. The paths are appended to
 * fragment.paths rather than replacing it. The list is then pushed into the adapter, which is
 * reattached to the grid and redrawn.
 */
package com.fenvidor.media.gifmaker.album;

import android.widget.Toast;

import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

 class WorkFileLoader implements Runnable{
  
	
	 
	  final  WorkingFragment fragment;
	  WorkFileLoader (WorkingFragment a){
			this.fragment = a;
		}
 
public void run() {
		    
		      File localFile = new File(GifApp.getBaseDir(), "work");
		      if (!localFile.exists()) {
		    	  localFile.mkdirs();
		      }
		      File[] paths = localFile.listFiles(new WorkFileNameFilter(this));
		      // listFiles returns null if the folder cannot be read, and then the list is left
		      // untouched.
		      if (paths == null) return;
		      List<File> mFileList = new ArrayList<File>();
				for (File file : paths) {
					mFileList.add(file);
				}
				try {
					Collections.sort(mFileList, new FileTimeComparator(this));
				} catch (Exception e) {
					// A failed sort shows a toast and logs the error, but the unsorted files are
					// still added.
					Toast.makeText(fragment.getActivity(),"Sort Error" + " ", Toast.LENGTH_LONG).show();
					Logger.logErrorWithCause("WorkingFragment", e," sort error ");
				}

				for (int i = 0; i < mFileList.size(); i++) {
					try {
						File file = mFileList.get(i);
						fragment.paths.add(file.getAbsolutePath());
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			
		      // Without an adapter the paths are collected but nothing is shown yet.
		      if(fragment.adapter!=null){
		    	  fragment.adapter.setPaths(fragment.paths);
		    	  fragment.gridView.setAdapter(fragment.adapter);
		    	  fragment.gridView.invalidateViews();
		      }
	
	  }
}
