package com.ixvevio.pay;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator {
    CaseInsensitiveComparator() {
    }

    /**
     * Strings that are equal ignoring case compare as 0. A non-String throws ClassCastException,
     * and null throws NullPointerException.
     */
    public final int compare(Object i, Object j) {
        String s1 = (String) i;
        String s2 = (String) j;
        return s1.compareToIgnoreCase(s2);
    }
}
