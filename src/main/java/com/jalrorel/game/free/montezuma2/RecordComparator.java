package com.jalrorel.game.free.montezuma2;

/**
 * 	The RecordComparator is used to compare two records to find 
 *      out which should come first if the records were to be sorted.
 * 
 */
public interface RecordComparator {

    /**
     * These follow the usual comparator sign rule: negative means rec1 sorts before rec2.
     */
    public final static int PRECEDES = -1;
    public final static int EQUIVALENT = 0;
    public final static int FOLLOWS = 1;

    /**
     * Return value is one of PRECEDES, FOLLOWS, or EQUIVALENT.
     *
     * @param rec1 first record
     * @param rec2 second record
     *
     * @return compare result: PRECEDES, FOLLOWS, or EQUIVALENT
     */
    int compare(byte rec1[], byte rec2[]);
}
