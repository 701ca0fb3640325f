/*
 * Holds the source descriptions used to choose entries, and a process-wide record of ids already
 * handed out by pick. pick draws uniformly from ids not yet given, so repeated calls walk through
 * a list without repeats until it is used up, then start over; reset starts over early.
 */
package com.bravolor.mainmodel.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Where generated words come from (DatabaseHelper.generateId), and the words already given since
 * the last reset, which are not given again while others are left.
 */
public class WordGenerator {
    public enum SOURCE_TYPE {FAVORITE, HISTORY, BOOKMARK, CATEGORY, ALL}

    /** A source of entries; language is one of Configuration.PRIMARY_LANGUAGE_*. */
    public static class SourceItem {
        public final SOURCE_TYPE type;
        public int language = Configuration.PRIMARY_LANGUAGE_BOTH;

        public SourceItem(SOURCE_TYPE type) {
            this.type = type;
        }
    }

    public static class HistorySourceItem extends SourceItem {
        public HistorySourceItem() {
            super(SOURCE_TYPE.HISTORY);
        }
    }

    /** A source limited to the bookmark or category ids in set; an empty set means all of them. */
    public static class CustomSourceItem extends SourceItem {
        public final Set<Integer> set = new HashSet<>();

        public CustomSourceItem(SOURCE_TYPE type) {
            super(type);
        }
    }

    /**
     * Static, so ids given from one list also count as given for any other list until reset or a
     * refill.
     */
    private static final Set<Integer> given = new HashSet<>();
    private static final Random random = new Random();

    public static synchronized void reset() {
        given.clear();
    }

    /**
     * A random id of ids, other than currentId and those given before; once all were given, they
     * may come again. -1 when ids is empty.
     */
    static synchronized int pick(List<Integer> ids, int currentId) {
        List<Integer> left = new ArrayList<>(ids);
        left.removeAll(given);
        left.remove(Integer.valueOf(currentId));
        // Example: ids [1, 2, 3], given {1, 2} and currentId 3 leave nothing, so given is cleared
        // and all three, including 3, are candidates again.
        if (left.isEmpty()) {
            given.clear();
            left.addAll(ids);
        }
        // Only an empty ids list is still empty here.
        if (left.isEmpty()) return -1;
        int id = left.get(random.nextInt(left.size()));
        given.add(id);
        return id;
    }
}
