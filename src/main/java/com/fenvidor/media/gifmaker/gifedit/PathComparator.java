/*
 * Orders FontItem entries by name using String.compareTo, which is case-sensitive; a null name
 * throws NullPointerException. The fragment reference is held but plays no part in comparing.
 */
package com.fenvidor.media.gifmaker.gifedit;

import java.util.Comparator;

class PathComparator implements Comparator<FontItem> {
    final DecorateFragment fragment;

    PathComparator(DecorateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(FontItem lhs, FontItem rhs) {
        return compareItems(lhs, rhs);
    }

    public int compareItems(FontItem object1, FontItem object2) {
        return object1.name.compareTo(object2.name);
    }
}
