/*
 * Describes a training set and fetches its word ids through DatabaseHelper, each subclass calling
 * the query for its own source with count, order and language. getSource drives the saved form as
 * well as ManagerV2's title: writeToParcel writes it first, and CREATOR reads it back to pick the
 * subclass before reading the shared fields and then the subclass's own field. ManagerV2 fills
 * sets in, and the players receive them as parcelables and call getItemsId once on a fresh start.
 */
package com.bravolor.mainmodel.screen.training;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of words to train on: where the words come from (source: -1 favourites, -2 bookmarks,
 * -3 history, 0 random), how many (count, 0 or less: all), in which order (Configuration.SORT_BY_*,
 * other values random) and language (Configuration.PRIMARY_LANGUAGE_*). Type 1 sets load their
 * words from the source; type 2 sets come with their items. The player options (key
 * "auto_next_question") ride in the variable bundle.
 */
public abstract class Set implements Parcelable {
    /**
     * Default order, matching the order spinner's first choice in ManagerV2.
     */
    public static final int ORDER_RANDOM = -1;

    public String title = "";
    public int type = 1;
    /**
     * Ten words unless changed, matching ManagerV2's first count choice.
     */
    public int count = 10;
    public int order = ORDER_RANDOM;
    public int language = Configuration.PRIMARY_LANGUAGE_BOTH;
    /**
     * Replaced as a whole when a set is read from a parcel.
     */
    public Bundle variableBundle = new Bundle();

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * -1, -2, -3 or 0, and the first value written to a parcel.
     */
    public abstract int getSource();

    public Bundle getVariableBundle() {
        return variableBundle;
    }

    /** Ids of the set's words from the database, by its source. */
    public abstract List<Integer> getItemsId(DatabaseHelper db);

    public static class FavoriteSet extends Set {
        @Override
        public int getSource() {
            return -1;
        }

        @Override
        public List<Integer> getItemsId(DatabaseHelper db) {
            // Count, order and language go straight to the database query.
            return db.getFavoriteItemsId(count, order, language);
        }
    }

    /** Words kept under the given bookmarks; an empty list means under any bookmark. */
    public static class BookmarkSet extends Set {
        /**
         * Written to the parcel after the shared fields.
         */
        public ArrayList<Integer> bookmarks = new ArrayList<>();

        @Override
        public int getSource() {
            return -2;
        }

        @Override
        public List<Integer> getItemsId(DatabaseHelper db) {
            return db.getBookmarkItemsId(bookmarks, count, order, language);
        }
    }

    /** Words opened within the last timeInterval seconds; 0 means ever. */
    public static class HistorySet extends Set {
        /**
         * Passed to the history query together with count and order.
         */
        public long timeInterval = 0;

        @Override
        public int getSource() {
            return -3;
        }

        @Override
        public List<Integer> getItemsId(DatabaseHelper db) {
            return db.getHistoryItemsId(count, timeInterval, order, language);
        }
    }

    /** Random words of the given categories; an empty list means of any category. */
    public static class RandomSet extends Set {
        public ArrayList<Integer> categories = new ArrayList<>();

        @Override
        public int getSource() {
            return 0;
        }

        @Override
        public List<Integer> getItemsId(DatabaseHelper db) {
            // This query takes no order argument; only count, language and categories shape its
            // result.
            return db.getItemsIdRandom(count, language, categories);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The source goes first so CREATOR can make the matching subclass. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel read for read; a field added to one needs
        // adding to the other at the same place.
        dest.writeInt(getSource());
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeInt(count);
        dest.writeInt(order);
        dest.writeInt(language);
        dest.writeBundle(variableBundle);
        // Each subclass adds its one extra field after the bundle.
        if (this instanceof BookmarkSet) dest.writeList(((BookmarkSet) this).bookmarks);
        if (this instanceof HistorySet) dest.writeLong(((HistorySet) this).timeInterval);
        if (this instanceof RandomSet) dest.writeList(((RandomSet) this).categories);
    }

    public static final Creator<Set> CREATOR = new Creator<Set>() {
        @Override
        public Set createFromParcel(Parcel in) {
            int source = in.readInt();
            // Any source other than -1, -2 or -3 is read back as a RandomSet.
            Set set = source == -1 ? new FavoriteSet() : source == -2 ? new BookmarkSet() : source == -3 ? new HistorySet() : new RandomSet();
            set.title = in.readString();
            set.type = in.readInt();
            set.count = in.readInt();
            set.order = in.readInt();
            set.language = in.readInt();
            // The class loader is given so the bundle's values can be unparcelled.
            set.variableBundle = in.readBundle(Set.class.getClassLoader());
            // readList appends into the new, empty list, so it ends up holding exactly the written
            // ids.
            if (set instanceof BookmarkSet) in.readList(((BookmarkSet) set).bookmarks, Integer.class.getClassLoader());
            if (set instanceof HistorySet) ((HistorySet) set).timeInterval = in.readLong();
            if (set instanceof RandomSet) in.readList(((RandomSet) set).categories, Integer.class.getClassLoader());
            return set;
        }

        @Override
        public Set[] newArray(int size) {
            return new Set[size];
        }
    };
}
