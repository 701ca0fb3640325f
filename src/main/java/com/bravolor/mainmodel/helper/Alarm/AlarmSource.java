/*
 * Holders for the four kinds of word source a reminder can use, chosen by SourceType. They keep
 * only public fields, which Gson writes and reads along with the reminder.
 */
package com.bravolor.mainmodel.helper.Alarm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Where a reminder takes its word from: random words (in a language, optionally of some
 * categories), favourites, history or bookmarks. Stored with its AlarmItem as JSON.
 */
public class AlarmSource {

    public enum SourceType {Random, Favorite, History, Bookmark}

    /** Random words; language is one of Configuration.PRIMARY_LANGUAGE_*, null categories: all. */
    public static class AlarmRandomSource {
        public int language;
        /**
         * The constructor leaves this unset, so a newly made source covers every category.
         */
        public Collection<Integer> categories;

        public AlarmRandomSource(int language) {
            this.language = language;
        }
    }

    public static class AlarmFavoriteSet {
    }

    public static class AlarmHistorySet {
    }

    /** Words of these bookmarks; an empty set means every bookmark. */
    public static class AlarmBookmarkSource {
        public Collection<Integer> bookmarks = new ArrayList<>();
    }
}
