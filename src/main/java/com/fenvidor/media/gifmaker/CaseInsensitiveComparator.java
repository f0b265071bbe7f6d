/*
 * Raw comparator ordering strings ignoring case, so "apple" precedes "Banana"; non-String
 * arguments fail the cast.
 */
package com.fenvidor.media.gifmaker;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {

	@Override
	public int compare(Object first, Object second) {
		return compareNames((String) first, (String) second);
	}
	
	public int compareNames(String first, String second) {
		return first.compareToIgnoreCase(second);
	}

}
