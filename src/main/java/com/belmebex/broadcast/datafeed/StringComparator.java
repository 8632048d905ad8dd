package com.belmebex.broadcast.datafeed;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares two String keys by natural order; other types fail the cast.
 */
public class StringComparator implements Serializable, Comparator {

    static final long serialVersionUID = 1;

    public int compare(Object key1, Object key2) {
        return ((String) key1).compareTo((String) key2);
    }
}
