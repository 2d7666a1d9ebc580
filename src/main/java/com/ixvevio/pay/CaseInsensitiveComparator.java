/*
 * Orders strings without regard to case through String.compareToIgnoreCase; a null s1 throws
 * NullPointerException.
 */
package com.ixvevio.pay;

import java.util.Comparator;

final class CaseInsensitiveComparator implements Comparator<String> {
    CaseInsensitiveComparator() {
    }

    public final int compare(String s1, String s2) {
        return s1.compareToIgnoreCase(s2);
    }
}
