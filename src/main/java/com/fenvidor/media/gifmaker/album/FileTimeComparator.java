/*
 * Sorts files newest first by last-modified time.
 */
package com.fenvidor.media.gifmaker.album;

import java.io.File;
import java.util.Comparator;

class FileTimeComparator implements Comparator<Object> {
final WorkFileLoader loader;
	FileTimeComparator(WorkFileLoader a) {
		loader=a;
	}

	@Override
	public int compare(Object paramObject1, Object paramObject2) {
		return compareModifiedTime((File)paramObject1, (File)paramObject2);
	}

	public int compareModifiedTime(File paramFile1, File paramFile2) {
	   
	    // The long difference is reduced to its sign rather than cast to int, where a large gap
	    // could lose its sign. If file2 was modified 2000 ms later, the result is 1 and file1 goes
	    // after it.
	    long k=(paramFile2.lastModified() - paramFile1.lastModified());
	    if  (k>0)  
	          return   1;  
	      else  if(k<0)  
	          return   -1;  
	      else   
	          return   0;   	    
	  }

}
