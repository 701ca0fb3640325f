package com.bravolor.mainmodel.helper;

/**
 * Picks the next word for the description's random and next/previous moves.
 */
public class WordGenerator {

    /** Forgets the words picked so far. */
    public static synchronized void reset() {
    }
}
