/*
 * Orders AlbumInfo objects by name, ignoring case; the raw compare casts both arguments, so other
 * types throw ClassCastException.
 */
package com.fenvidor.media.gifmaker.setting;

import com.fenvidor.media.gifmaker.model.AlbumInfo;

import java.util.Comparator;

class NameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareNames((AlbumInfo) o1, (AlbumInfo) o2);
    }

    public int compareNames(AlbumInfo lhs, AlbumInfo rhs) {
        return lhs.name.compareToIgnoreCase(rhs.name);
    }
}
