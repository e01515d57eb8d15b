package com.jalrorel.game.free.montezuma2;

/**
 * Filter to specify which records should be returned in an enumeration.
*/
public interface RecordFilter {
    
    /**
     * A method to compare a candidate record with some search criteria.
     */
    public boolean matches(byte[] candidate);
}
