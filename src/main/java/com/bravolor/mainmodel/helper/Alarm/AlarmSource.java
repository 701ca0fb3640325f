package com.bravolor.mainmodel.helper.Alarm;

import java.util.Collection;

/**
 * Where a reminder takes its words from: random words (in a language, optionally of some
 * categories), favourites, history or bookmarks. Stored with the alarm as JSON.
 */
public class AlarmSource {

    public enum SourceType {Random, Favorite, History, Bookmark}

    public static class AlarmRandomSource {
        public int language;
        public Collection<Integer> categories;

        public AlarmRandomSource(int language) {
            this.language = language;
        }
    }

    public static class AlarmFavoriteSet {
    }

    public static class AlarmHistorySet {
    }

    public static class AlarmBookmarkSource {
        public Collection<Integer> bookmarks;
    }
}
