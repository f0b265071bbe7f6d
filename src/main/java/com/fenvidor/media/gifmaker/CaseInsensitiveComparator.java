package com.fenvidor.media.gifmaker;

import java.util.Comparator;

/**
 * Raw comparator. Both arguments must be non-null Strings, otherwise it throws a cast or
 * null-pointer exception.
 */
class CaseInsensitiveComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareNames((String) arg0, (String) arg1);
	}
	
	public int compareNames(String arg0, String arg1) {
		return arg0.compareToIgnoreCase(arg1);
	}

}
