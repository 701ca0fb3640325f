/*
 * Holds one reminder's settings: its id, title, time of day, weekdays, enabled flag, a sent-word
 * counter and the word source. toString writes them out as JSON through Gson. The nested SourceSet
 * carries one of four source kinds, fixed by whichever constructor built it. getSourceSet and
 * fixSourceSet fall back to a random source over both primary languages when the set is missing or
 * empty. getCalendar turns hour and minute into the next future trigger time, which the receiver
 * uses to reschedule, and equality rests on id alone.
 */
package com.bravolor.mainmodel.helper.Alarm;

import com.bravolor.mainmodel.helper.Configuration;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class AlarmItem {
    public int id;
    public String title;

    public int hour;
    public int minute;

    public boolean is24hours;

    /**
     * In Single app mode the receiver uses this uid to pick and initialise the dictionary before
     * drawing a word; null or blank makes it show nothing.
     */
    public String appUnitUid;
    public int count = 0;//number of words which have been sent this far.

    /**
     * Holds Calendar.DAY_OF_WEEK values (1 for Sunday up to 7 for Saturday), since the receiver
     * tests today's value with contains; the id-only constructor leaves it null.
     */
    public List<Integer> selectedDays;

    public SourceSet sourceSet;

    /**
     * Intent extra keys: ALARM_ID names the alarm when it fires and when its notification is
     * opened, and ITEM_ID carries the chosen word's id.
     */
    public static final String ALARM_ID = "alarm_id";
    public static final String ITEM_ID = "item_id_from_alarm";

    public boolean enabled;

    /**
     * Each constructor fills exactly one of the four sources and leaves the other three null.
     */
    public static class SourceSet {
        public AlarmSource.AlarmRandomSource randomSource;
        public AlarmSource.AlarmFavoriteSet favoriteSource;
        public AlarmSource.AlarmHistorySet historySource;
        public AlarmSource.AlarmBookmarkSource bookmarkSource;

        @Override
        public String toString() {
            return "SourceSet{" +
                    "randomSource=" + randomSource +
                    ", favoriteSource=" + favoriteSource +
                    ", historySource=" + historySource +
                    ", bookmarkSource=" + bookmarkSource +
                    '}';
        }

        public SourceSet(AlarmSource.AlarmRandomSource source) {
            randomSource = source;
        }

        public SourceSet(AlarmSource.AlarmFavoriteSet source) {
            favoriteSource = source;
        }

        public SourceSet(AlarmSource.AlarmHistorySet source) {
            historySource = source;
        }

        public SourceSet(AlarmSource.AlarmBookmarkSource source) {
            bookmarkSource = source;
        }

        /**
         * Checks random, favorite, history, bookmark in that order and returns Random when all
         * four are null, so an empty set reads as random.
         */
        public AlarmSource.SourceType source() {
            if (randomSource != null) {
                return AlarmSource.SourceType.Random;
            } else if (favoriteSource != null) {
                return AlarmSource.SourceType.Favorite;
            } else if (historySource != null) {
                return AlarmSource.SourceType.History;
            } else if (bookmarkSource != null) {
                return AlarmSource.SourceType.Bookmark;
            } else return AlarmSource.SourceType.Random;
        }

        public AlarmSource.AlarmRandomSource getRandomSet() {
            return randomSource;
        }

        public AlarmSource.AlarmFavoriteSet getFavoriteSet() {
            return favoriteSource;
        }

        public AlarmSource.AlarmHistorySet getHistorySet() {
            return historySource;
        }

        public AlarmSource.AlarmBookmarkSource getBookmarkSet() {
            return bookmarkSource;
        }
    }

    /**
     * Leaves title and selectedDays null, unlike the two-argument constructor.
     */
    public AlarmItem(int id) {
        this.id = id;
        sourceSet = new SourceSet(new AlarmSource.AlarmRandomSource(Configuration.PRIMARY_LANGUAGE_BOTH));
    }

    public AlarmItem(int id, String title) {
        this.id = id;
        this.title = title;
        selectedDays = new ArrayList<>();
        sourceSet = new SourceSet(new AlarmSource.AlarmRandomSource(Configuration.PRIMARY_LANGUAGE_BOTH));
    }

    /**
     * A null sourceSet yields a fresh default on each call without storing it, so changes made to
     * the returned set are not kept.
     */
    public SourceSet getSourceSet() {
        return sourceSet == null ? new SourceSet(new AlarmSource.AlarmRandomSource(Configuration.PRIMARY_LANGUAGE_BOTH)) : sourceSet;
    }

    /**
     * Repairs only a set whose four sources are all null; a null sourceSet stays null and is
     * covered by getSourceSet instead.
     */
    public void fixSourceSet() {
        if (sourceSet != null &&
                (sourceSet.favoriteSource == null && sourceSet.historySource == null && sourceSet.bookmarkSource == null && sourceSet.randomSource == null)) {
            sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmRandomSource(Configuration.PRIMARY_LANGUAGE_BOTH));
        }
    }

    /**
     * Two items are equal whenever their ids match, whatever their other fields; hashCode returns
     * the id to agree with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AlarmItem alarmItem = (AlarmItem) o;
        return id == alarmItem.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Pads to two digits: 5 gives "05", 12 gives "12".
     */
    public String getMinute() {
        return ((minute < 10 ? "0" : "") + minute);
    }

    public String getHour() {
        return ((hour < 10 ? "0" : "") + hour);
    }

    /**
     * Builds today's date at hour:minute:00 and moves it a day ahead if that is already past. For
     * example, at 14:30 an alarm for 09:15 yields tomorrow 09:15, while one for 18:00 yields today
     * 18:00. Milliseconds keep the value of the current instant.
     */
    public Calendar getCalendar() {
        Calendar now = Calendar.getInstance();
        Calendar calend = Calendar.getInstance();
        calend.set(Calendar.HOUR_OF_DAY, hour);
        calend.set(Calendar.MINUTE, minute);
        calend.set(Calendar.SECOND, 0);

        Timber.v("hasanalarm: calendar: " + calend.getTime() + " :");
        Timber.v("hasanalarm: instance: " + now.getTime() + " :");
        if (calend.before(now)) {// if before current time, add one day
            Timber.v("hasanalarm: add one day");
            calend.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calend;
    }

    /**
     * Same comparison as getCalendar without the day shift: true when today's hour:minute:00 is
     * earlier than now.
     */
    public boolean isBeforeCurrentTime() {
        Calendar now = Calendar.getInstance();
        Calendar calend = Calendar.getInstance();
        calend.set(Calendar.HOUR_OF_DAY, hour);
        calend.set(Calendar.MINUTE, minute);
        calend.set(Calendar.SECOND, 0);

        Timber.v("hasanalarm: isBeforeCurrentTime calendar: " + calend.getTime() + " :");
        Timber.v("hasanalarm: isBeforeCurrentTime instance: " + now.getTime() + " :");
        if (calend.before(now)) {

            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns the Gson JSON of every non-transient field, including the nested source set, rather
     * than a short summary.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
