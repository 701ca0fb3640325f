/*
 * Serves every dictionary query the pages make through one lazily opened handle, held by a
 * process-wide instance. Each query reaches the file through db(), which reports failure by
 * returning null. Public methods then return an empty list, null, false, 0 or -1 instead of
 * throwing. Entry lists come from one shared SELECT, built from ITEM_COLUMNS and ITEM_JOINS and
 * read by readItem, which getNotes and getNote also read after three note columns. Small helpers
 * assemble the sorting, language, id-set and limit clauses, appending their bind arguments in
 * placeholder order. Backup writes and restores a unit's user tables as JSON in one fixed layout.
 */
package com.bravolor.mainmodel.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bravolor.mainmodel.dialogs.WordGeneratorManager;
import com.bravolor.mainmodel.helper.backup.BackupProcessData;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.mapper.DataEntry;
import com.bravolor.mainmodel.mapper.JsonObjectMapperBuilder;
import com.bravolor.mainmodel.screen.bookmark.Bookmark;
import com.bravolor.mainmodel.screen.note.NoteItem;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import timber.log.Timber;

/**
 * The dictionary database of the active unit, shared by every caller: one SQLite file
 * {@code <uid>.db} per unit. The file is opened on the first query; the default unit's file is
 * built then from assets/dictionary (schema.sql and data.json) unless it was built before. A file
 * that can't be opened raises {@link #databaseErrorListener} and the query returns an empty answer.
 */
public class DatabaseHelper {
    /** updateFavorite's answer when the item is a favourite afterwards. */
    public static final int FAV_UPDATE = 1;

    /** File name of the default unit while the catalogue names none. */
    private static final String DEFAULT_NAME = "dictionary";
    /**
     * Asset paths read by create. The schema is split on every ';', so no statement in it may
     * contain a semicolon inside a string or a trigger body.
     */
    private static final String SCHEMA = "dictionary/schema.sql";
    private static final String DATA = "dictionary/data.json";

    /** Columns read into a DictItem by {@link #readItem}, joined over items i. */
    private static final String ITEM_COLUMNS = "i.id, i.title, i.search_title, i.lang, COALESCE(e.body, i.body), i.is_added, "
            + "e.item_id IS NOT NULL, f.date, EXISTS(SELECT 1 FROM notes n WHERE n.item_id = i.id), c.id, c.title, c.parent_id";
    /**
     * LEFT JOINs keep entries that have no edit, favourite or category, and COALESCE in
     * ITEM_COLUMNS then prefers an edited body over the stored one. favorites and edits must hold
     * at most one row per entry, or an entry would come back once for each row.
     */
    private static final String ITEM_JOINS = " LEFT JOIN edits e ON e.item_id = i.id LEFT JOIN favorites f ON f.item_id = i.id"
            + " LEFT JOIN categories c ON c.id = i.category_id";

    /**
     * Told when the database can't be opened (onErrorOccurred); pages call onShowErrorMessage after
     * a load. MainActivity.DatabaseErrorListener extends it.
     */
    public interface DatabaseErrorListener {
        void onErrorOccurred();

        void onShowErrorMessage();
    }

    /**
     * Created and replaced only under the class lock, in newInstance and init.
     */
    private static DatabaseHelper instance;

    /**
     * Public, and replaced by any newInstance call that passes a listener, so errors reach the
     * last screen that passed one.
     */
    public DatabaseErrorListener databaseErrorListener;

    private Context context;
    /**
     * Null until the first query and after closeDatabase; db() opens it again when needed.
     */
    private SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns the shared helper; a non-null listener replaces the current one.
     */
    public static synchronized DatabaseHelper newInstance(Context context, DatabaseErrorListener listener) {
        // The first caller's context is kept, as an application context; later calls only swap the
        // listener.
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        if (listener != null) {
            instance.databaseErrorListener = listener;
        }
        return instance;
    }

    /**
     * Closes the open file so the next query opens the active unit's database.
     */
    public static synchronized void init(Context context) {
        // Closing only drops the handle. The next db() call looks up the active unit again, so
        // switching units takes effect at the first query after init.
        newInstance(context, null).closeDatabase();
        instance.context = context.getApplicationContext();
    }

    public synchronized void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private synchronized SQLiteDatabase db() {
        // A handle that was closed without clearing the field is opened again rather than reused.
        if (database != null && database.isOpen()) return database;
        AppUnit active = DictionaryConfiguration.getActiveAppUnit(context);
        // This lookup sits outside the try block, so a failure here reaches the caller instead of
        // the error listener.
        String defaultUid = DictionaryConfiguration.getDefaultAppUnit(context).getUid();
        String uid = active != null ? active.getUid() : defaultUid;
        // A blank uid maps to dictionary.db; any other uid, for example "abc", opens abc.db in the
        // app's databases folder.
        File file = context.getDatabasePath((uid.trim().isEmpty() ? DEFAULT_NAME : uid) + ".db");
        try {
            // The file is built from assets only for the default unit, when its file is missing
            // and Configuration.isDatabaseCopied answers false. Other units' files must already
            // exist, or the open below fails and the listener is told.
            if (!file.exists() && uid.equals(defaultUid) && !Configuration.isDatabaseCopied(context)) {
                create(file);
                Configuration.setDatabaseConfigured(context, true);
            }
            // OPEN_READWRITE without CREATE_IF_NECESSARY makes a missing file an error rather than
            // a new empty database.
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            Timber.e(e, "database %s", file);
            database = null;
            // database stays null, so the next query tries to open the file again and calls the
            // listener again if that fails.
            if (databaseErrorListener != null) databaseErrorListener.onErrorOccurred();
        }
        return database;
    }

    /**
     * Builds the file from the schema and the sample dictionary; entry bodies are gzip-compressed
     * when the dictionary uses compressing.
     */
    private void create(File file) throws Exception {
        File dir = file.getParentFile();
        // The databases folder may not exist yet on a fresh install.
        if (dir != null) dir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // done stays false on any exception, so the finally block deletes the half-built file and
        // a later open starts over.
        boolean done = false;
        try {
            // One transaction for the whole build makes the bulk inserts fast and lets a failure
            // roll back together.
            db.beginTransaction();
            // Empty pieces, such as the text after the last semicolon, are skipped.
            for (String statement : asset(SCHEMA).split(";")) {
                if (!statement.trim().isEmpty()) db.execSQL(statement);
            }
            JSONObject data = new JSONObject(asset(DATA));
            // Locale.ROOT lowercases the same way on every device; under a Turkish locale, for
            // example, "I" would become a dotless i and stop matching.
            Locale locale = Locale.ROOT;
            JSONArray categories = data.getJSONArray("categories");
            for (int k = 0; k < categories.length(); k++) {
                JSONObject category = categories.getJSONObject(k);
                ContentValues values = new ContentValues();
                values.put("id", category.getInt("id"));
                // optInt gives 0 when parent_id is absent, so top-level categories get parent 0,
                // which is what getCategoryItems(0) lists.
                values.put("parent_id", category.optInt("parent_id"));
                values.put("title", category.getString("title"));
                values.put("search_title", category.getString("title").toLowerCase(locale));
                db.insertOrThrow("categories", null, values);
            }
            // Either way the body is stored as a BLOB: gzip bytes when compressing, plain UTF-8
            // bytes otherwise.
            boolean compress = Configuration.isUsingCompressing(context);
            JSONArray entries = data.getJSONArray("entries");
            for (int k = 0; k < entries.length(); k++) {
                JSONObject entry = entries.getJSONObject(k);
                String body = entry.getString("body");
                ContentValues values = new ContentValues();
                values.put("id", entry.getInt("id"));
                values.put("title", entry.getString("title"));
                values.put("search_title", entry.getString("title").toLowerCase(locale));
                values.put("lang", entry.getInt("lang"));
                // An entry without a category gets category 0.
                values.put("category_id", entry.optInt("category"));
                values.put("body", compress ? gzip(body) : body.getBytes(StandardCharsets.UTF_8));
                db.insertOrThrow("items", null, values);
            }
            // Counts are filled in after all rows exist: item_count counts a category's direct
            // entries and folder_count its direct subfolders, with nested levels not included.
            db.execSQL("UPDATE categories SET item_count = (SELECT COUNT(*) FROM items WHERE category_id = categories.id),"
                    + " folder_count = (SELECT COUNT(*) FROM categories sub WHERE sub.parent_id = categories.id)");
            db.setTransactionSuccessful();
            done = true;
        } finally {
            db.endTransaction();
            db.close();
            // deleteDatabase also removes the journal and the other side files.
            if (!done) SQLiteDatabase.deleteDatabase(file);
        }
    }

    private String asset(String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at end of stream; the 8 KB buffer is reused for
            // each chunk.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // Assets are decoded as UTF-8.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream first writes its trailer; reading the bytes before that would
        // give truncated data.
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static long now() {
        // Seconds since the epoch. Every date column here is in seconds, and getHistoryItemsId's
        // now() - timeInterval relies on that.
        return System.currentTimeMillis() / 1000;
    }

    /** Reads the columns of ITEM_COLUMNS, starting at column {@code at}. */
    private static DictItem readItem(Cursor cursor, int at) {
        // Column offsets follow ITEM_COLUMNS: 0 id, 1 title, 2 search title, 3 lang, 4 body
        // (edited text first), 5 is_added, 6 edited flag, 7 favourite date, 8 has-note flag, 9 to
        // 11 category. Notes call this with at = 3.
        DictItem item = new DictItem(cursor.getInt(at));
        item.title = cursor.getString(at + 1);
        item.searchTitle = cursor.getString(at + 2);
        item.lang = cursor.getInt(at + 3);
        item.body = cursor.getBlob(at + 4);
        item.isAdded = cursor.getInt(at + 5) == 1;
        item.isEdited = cursor.getInt(at + 6) == 1;
        // favorite depends only on whether the join found a row; favoriteDate reads 0 from a NULL
        // date.
        item.favorite = cursor.isNull(at + 7) ? 0 : 1;
        item.favoriteDate = cursor.getInt(at + 7);
        item.hasNote = cursor.getInt(at + 8) == 1;
        // A NULL category id means the LEFT JOIN found no category row, and categoryItem stays
        // null.
        if (!cursor.isNull(at + 9)) {
            item.categoryItem = new CategoryItem();
            item.categoryItem.id = cursor.getInt(at + 9);
            item.categoryItem.title = cursor.getString(at + 10);
            item.categoryItem.parentId = cursor.getInt(at + 11);
        }
        return item;
    }

    private List<DictItem> items(String where, String tail, String... args) {
        List<DictItem> items = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) return items;
        // where and tail are pasted into the SQL text, and only args are bound. Placeholders in
        // where come before those in tail, so args must list their values in that order.
        try (Cursor cursor = db.rawQuery("SELECT " + ITEM_COLUMNS + " FROM items i" + ITEM_JOINS + " WHERE " + where + tail, args)) {
            while (cursor.moveToNext()) items.add(readItem(cursor, 0));
        }
        return items;
    }

    private List<Integer> ids(String sql, List<String> args) {
        List<Integer> ids = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) return ids;
        // args are bound in list order, so callers append each value at the moment they append its
        // placeholder.
        try (Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]))) {
            while (cursor.moveToNext()) ids.add(cursor.getInt(0));
        }
        return ids;
    }

    private int count(String sql) {
        SQLiteDatabase db = db();
        if (db == null) return 0;
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // An empty result gives 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** ORDER BY for the sort codes of Configuration.SORT_BY_*: date or name, DESC on even codes; others random. */
    private static String order(int order, String date, String name) {
        switch (order) {
            case Configuration.SORT_BY_DATE_DESC: return " ORDER BY " + date + " DESC";
            case Configuration.SORT_BY_DATE_ASC: return " ORDER BY " + date + " ASC";
            case Configuration.SORT_BY_NAME_DESC: return " ORDER BY " + name + " DESC";
            case Configuration.SORT_BY_NAME_ASC: return " ORDER BY " + name + " ASC";
            // Any code not listed falls back to random order, which changes on every call.
            default: return " ORDER BY RANDOM()";
        }
    }

    /** Adds the language filter (Configuration.PRIMARY_LANGUAGE_*; both adds none) and the limit (0 or less: all). */
    private static String languageAndLimit(String sql, int language, int count, String tail, List<String> args) {
        if (language != Configuration.PRIMARY_LANGUAGE_BOTH) {
            sql += " AND i.lang = ?";
            args.add(String.valueOf(language));
        }
        // SQLite treats LIMIT -1 as no limit: count 5 binds "5", while count 0 or less binds "-1".
        args.add(String.valueOf(count > 0 ? count : -1));
        // The tail, usually the ordering, goes between the filters and LIMIT, so the bound limit
        // is always the last argument.
        return sql + tail + " LIMIT ?";
    }

    /** Appends " AND column IN (?, …)" for a non-empty set of ids. */
    private static String in(String sql, String column, Collection<Integer> set, List<String> args) {
        // A null or empty set adds no filter, so it means every id rather than none.
        if (set == null || set.isEmpty()) return sql;
        StringBuilder marks = new StringBuilder();
        for (Integer id : set) {
            // One placeholder per id: the set {3, 7} gives " AND column IN (?, ?)" and appends "3"
            // and "7" to args.
            marks.append(marks.length() == 0 ? "?" : ", ?");
            args.add(String.valueOf(id));
        }
        return sql + " AND " + column + " IN (" + marks + ")";
    }

    /**
     * The two flags are for readers that want more than the entry; present callers pass false and
     * get the entry as stored, with its category, favourite, note and edit state. Null when absent.
     */
    public DictItem getItem(int id, boolean unused1, boolean unused2) {
        // The two flags are not read; the shared item query answers for the id alone.
        List<DictItem> items = items("i.id = ?", "", String.valueOf(id));
        return items.isEmpty() ? null : items.get(0);
    }

    /** The entry with this id (SinglePageActivity draws the id itself). */
    public DictItem getRandomItem(int id) {
        return getItem(id, false, false);
    }

    /** Number of shipped entries; their ids run from 1 to this count. */
    public int getItemsCount() {
        // Only shipped entries are counted; added words (is_added 1) are left out.
        return count("SELECT COUNT(*) FROM items WHERE is_added = 0");
    }

    public List<Integer> getItemsIdRandom(int count, int language, Collection<Integer> categories) {
        List<String> args = new ArrayList<>();
        // Only shipped entries are considered, and the categories filter matches each entry's own
        // category, not its subfolders. For count 3, language both and categories {5}, the bound
        // values are "5" and then "3".
        String sql = in("SELECT i.id FROM items i WHERE i.is_added = 0", "i.category_id", categories, args);
        return ids(languageAndLimit(sql, language, count, " ORDER BY RANDOM()", args), args);
    }

    /**
     * Up to four other entries of the same language whose titles look most like this one's: same
     * first letter first, then the nearest length, then by title.
     */
    public List<DictItem> findSimilarItems(int itemId) {
        DictItem item = getItem(itemId, false, false);
        if (item == null) return new ArrayList<>();
        // A true comparison is 1 and sorts last, so entries sharing the first letter come first,
        // then those whose title length differs least. For "cat", "car" (difference 0) comes
        // before "cart" (difference 1), and both come before "dog". The four values are bound in
        // placeholder order: lang, id, search title, length.
        return items("i.lang = ? AND i.id <> ? AND i.is_added = 0",
                " ORDER BY substr(i.search_title, 1, 1) <> substr(?, 1, 1), abs(length(i.title) - ?), i.title LIMIT 4",
                String.valueOf(item.lang), String.valueOf(itemId), item.searchTitle, String.valueOf(item.title.length()));
    }

    /**
     * The same entry all day: the day's id goes through one step of the linear congruential
     * generator in Configuration and picks an entry of the user's primary language by position.
     */
    public DictItem getWordOfDay(int dailyId, Context context) {
        List<String> args = new ArrayList<>();
        String sql = "SELECT i.id FROM items i WHERE i.is_added = 0";
        // All ids of the primary language (limit 0), in id order, so a given position always means
        // the same entry while the list is unchanged.
        List<Integer> ids = ids(languageAndLimit(sql, Configuration.getPrimaryLanguageType(context), 0, " ORDER BY i.id", args), args);
        if (ids.isEmpty()) return null;
        // Computed as a long, so the product does not overflow int.
        long step = (Configuration.RANDOM_A * (long) dailyId + Configuration.RANDOM_C) % Configuration.RANDOM_M;
        // The double modulo keeps the index within 0 to size-1 even when step is negative: step -7
        // with 5 ids gives (-2 + 5) % 5 = 3. Adding or removing entries changes which entry a day
        // gets.
        return getItem(ids.get((int) ((step % ids.size() + ids.size()) % ids.size())), false, false);
    }

    /**
     * An entry id from the sources (all of them together), not one given since WordGenerator.reset
     * while others are left, nor {@code currentId}; -1 when the sources hold none.
     */
    public int generateId(ArrayList<WordGenerator.SourceItem> sources, WordGeneratorManager.ACTION_TYPE action, int currentId) {
        List<Integer> ids = new ArrayList<>();
        for (WordGenerator.SourceItem source : sources) {
            // Only custom sources carry an id set; others pass null, which in() treats as no
            // filter.
            java.util.Set<Integer> set = source instanceof WordGenerator.CustomSourceItem ? ((WordGenerator.CustomSourceItem) source).set : null;
            // Count 0 asks each source for every id. The lists are concatenated, so an id found in
            // two sources appears twice in ids.
            switch (source.type) {
                // Order 0 and a time interval of 0 are passed; an interval of 0 or less puts no
                // time limit on history.
                case FAVORITE: ids.addAll(getFavoriteItemsId(0, 0, source.language)); break;
                case HISTORY: ids.addAll(getHistoryItemsId(0, 0, 0, source.language)); break;
                case BOOKMARK: ids.addAll(getBookmarkItemsId(set, 0, 0, source.language)); break;
                default: ids.addAll(getItemsIdRandom(0, source.language, set));
            }
        }
        return WordGenerator.pick(ids, currentId);
    }

    /**
     * {@code add} true makes the item a favourite; false toggles it. Returns FAV_UPDATE when it is a
     * favourite afterwards, 0 when it was removed, -1 when the database is unavailable.
     */
    public int updateFavorite(int id, boolean add) {
        SQLiteDatabase db = db();
        if (db == null) return -1;
        // When toggling, a deleted row means the item was a favourite, so the answer is 0. When
        // nothing was deleted, the call falls through and adds the item.
        if (!add && db.delete("favorites", "item_id = ?", new String[]{String.valueOf(id)}) > 0) return 0;
        // OR IGNORE keeps the original date when an item that is already a favourite is added
        // again.
        db.execSQL("INSERT OR IGNORE INTO favorites (item_id, date) VALUES (?, ?)", new Object[]{id, now()});
        return FAV_UPDATE;
    }

    public int getFavoritesCount() {
        // The join leaves out favourites whose entry no longer exists.
        return count("SELECT COUNT(*) FROM favorites f JOIN items i ON i.id = f.item_id");
    }

    public List<Integer> getFavoriteItemsId(int count, int order) {
        return getFavoriteItemsId(count, order, Configuration.PRIMARY_LANGUAGE_BOTH);
    }

    /** Favourite ids in the given SORT_BY_* order (others: random); count 0 or less: all. */
    public List<Integer> getFavoriteItemsId(int count, int order, int language) {
        List<String> args = new ArrayList<>();
        // WHERE 1 lets languageAndLimit always append " AND ...".
        String sql = "SELECT i.id FROM favorites f JOIN items i ON i.id = f.item_id WHERE 1";
        return ids(languageAndLimit(sql, language, count, order(order, "f.date", "i.search_title"), args), args);
    }

    /** Debug menu: makes 200 random entries favourites. */
    public void addBatchFavorite() {
        SQLiteDatabase db = db();
        // OR IGNORE leaves existing favourites with their dates, so fewer than 200 rows may be
        // added.
        if (db != null) db.execSQL("INSERT OR IGNORE INTO favorites (item_id, date) SELECT id, ? FROM items ORDER BY RANDOM() LIMIT 200", new Object[]{now()});
    }

    /**
     * Ids opened within the last {@code timeInterval} seconds (0 or less: ever), each once, dated by
     * its latest opening.
     */
    public List<Integer> getHistoryItemsId(int count, long timeInterval, int order, int language) {
        List<String> args = new ArrayList<>();
        // The cut-off is bound before languageAndLimit appends its values, matching placeholder
        // order. An interval of 86400 at now = 1,000,000 keeps dates from 913,600 on; an interval
        // of 0 binds 0 and keeps every row.
        args.add(String.valueOf(timeInterval > 0 ? now() - timeInterval : 0));
        String sql = "SELECT i.id FROM history h JOIN items i ON i.id = h.item_id WHERE h.date >= ?";
        // GROUP BY folds repeated openings into one row, and MAX(h.date) dates it by the latest
        // opening.
        return ids(languageAndLimit(sql, language, count, " GROUP BY i.id" + order(order, "MAX(h.date)", "i.search_title"), args), args);
    }

    /** Debug menu: adds 200 random entries to the history, opened now. */
    public void addBatchHistory() {
        SQLiteDatabase db = db();
        if (db != null) db.execSQL("INSERT INTO history (item_id, date) SELECT id, ? FROM items ORDER BY RANDOM() LIMIT 200", new Object[]{now()});
    }

    /** Ids kept under the given bookmarks (null or empty: any bookmark), each once. */
    public List<Integer> getBookmarkItemsId(Collection<Integer> bookmarks, int count, int order, int language) {
        List<String> args = new ArrayList<>();
        String sql = in("SELECT i.id FROM bookmark_items b JOIN items i ON i.id = b.item_id WHERE 1", "b.bookmark_id", bookmarks, args);
        // An entry kept in two bookmarks comes back once, dated by its latest placement.
        return ids(languageAndLimit(sql, language, count, " GROUP BY i.id" + order(order, "MAX(b.date)", "i.search_title"), args), args);
    }

    /**
     * A page of up to Configuration.ASYSN_NOTE_ITEMS_PER_QUERY notes from {@code offset}, sorted by
     * PageNote's codes (0 date desc, 1 date asc, 2 name desc, 3 name asc). The last argument is 0
     * at every call and selects nothing.
     */
    public List<NoteItem> getNotes(int offset, int sortType, int unused) {
        List<NoteItem> notes = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) return notes;
        // The three note columns come first, so readItem starts at 3. n.id after the chosen order
        // breaks ties between equal dates or titles, so consecutive pages neither overlap nor skip
        // notes.
        String sql = "SELECT n.id, n.note, n.item_id, " + ITEM_COLUMNS + " FROM notes n JOIN items i ON i.id = n.item_id" + ITEM_JOINS
                + order(sortType, "n.date", "i.search_title") + ", n.id LIMIT ? OFFSET ?";
        // The limit is bound before the offset, matching "LIMIT ? OFFSET ?".
        try (Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(Configuration.ASYSN_NOTE_ITEMS_PER_QUERY), String.valueOf(offset)})) {
            while (cursor.moveToNext()) {
                notes.add(new NoteItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), readItem(cursor, 3)));
            }
        }
        return notes;
    }

    public boolean deleteNote(int noteId) {
        SQLiteDatabase db = db();
        return db != null && db.delete("notes", "id = ?", new String[]{String.valueOf(noteId)}) > 0;
    }

    /** Number of notes removed, -1 when the database is unavailable. */
    public int clearNotes() {
        SQLiteDatabase db = db();
        // A where clause of "1" makes delete return the number of removed rows.
        return db == null ? -1 : db.delete("notes", "1", null);
    }

    /** A page of the user's added words, newest first. */
    public List<DictItem> getAddedItems(int offset, int limit) {
        // i.id DESC orders words added within the same second, so the order stays fixed between
        // pages.
        return items("i.is_added = 1", " ORDER BY i.date DESC, i.id DESC LIMIT ? OFFSET ?", String.valueOf(limit), String.valueOf(offset));
    }

    /** Removes an added word with its favourite, history, bookmark, note and edit rows. */
    public boolean removeAddedItem(int itemId) {
        SQLiteDatabase db = db();
        if (db == null) return false;
        String[] id = {String.valueOf(itemId)};
        // The is_added condition keeps shipped entries from being removed. The dependent rows are
        // cleared only after the word itself is gone.
        if (db.delete("items", "id = ? AND is_added = 1", id) == 0) return false;
        for (String table : new String[]{"favorites", "history", "bookmark_items", "notes", "edits"}) {
            db.delete(table, "item_id = ?", id);
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Search page and description panel: searching titles, category lists, history on open, a
    // word's note, added words and edited bodies.
    // ---------------------------------------------------------------------------------------------

    /** The stress mark (combining acute accent) that normalising drops. */
    private static final String STRESS_MARK = "\u0301";

    /**
     * The keyword as titles are matched: trimmed, lower-cased, the dictionary's replacer maps
     * applied and, with normalize, stress marks dropped.
     */
    public String searchKey(String keyword, boolean normalize) {
        // Null becomes an empty key. Lowercasing uses Locale.ROOT, as stored search titles do.
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        for (java.util.Map.Entry<Character, Character> map : Configuration.getReplacerMaps(context).entrySet()) {
            // Each map replaces one character with another, in the map's iteration order.
            key = key.replace(map.getKey(), map.getValue());
        }
        return normalize ? key.replace(STRESS_MARK, "") : key;
    }

    /**
     * Entries whose title starts with the keyword, ends with it (endsWith) or, with fullText, holds
     * it anywhere; keyword and titles are compared as {@link #searchKey} gives them. language is one
     * of Configuration.PRIMARY_LANGUAGE_*. Exact titles come first, then those starting with the
     * keyword, then shorter ones. A blank keyword finds nothing.
     */
    public List<DictItem> searchItems(String keyword, int language, boolean endsWith, boolean normalize,
                                      boolean fullText, int offset, int limit) {
        String key = searchKey(keyword, normalize);
        // A key that is blank after trimming and mapping returns here, since a prefix match on an
        // empty key would match every title.
        if (key.isEmpty()) return new ArrayList<>();
        List<String> args = new ArrayList<>();
        String title = "i.search_title";
        for (java.util.Map.Entry<Character, Character> map : Configuration.getReplacerMaps(context).entrySet()) {
            // The same maps are applied to the stored title inside SQL by nesting replace calls
            // and binding each pair; two maps give replace(replace(i.search_title, ?, ?), ?, ?).
            title = "replace(" + title + ", ?, ?)";
            args.add(String.valueOf(map.getKey()));
            args.add(String.valueOf(map.getValue()));
        }
        if (normalize) {
            title = "replace(" + title + ", ?, '')";
            args.add(STRESS_MARK);
        }
        // Backslash is escaped first, then % and _, so the user's text matches literally under
        // ESCAPE '\': "a_b" becomes "a\_b".
        String like = key.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        // endsWith wins over fullText, and with neither set the match is a prefix match: for "ca"
        // the patterns are "%ca", "%ca%" and "ca%".
        args.add(endsWith ? "%" + like : fullText ? "%" + like + "%" : like + "%");
        String where = title + " LIKE ? ESCAPE '\\'";
        if (language != Configuration.PRIMARY_LANGUAGE_BOTH) {
            where += " AND i.lang = ?";
            // Language is bound after the LIKE pattern, matching where's placeholder order.
            args.add(String.valueOf(language));
        }
        // The key is bound twice for the two ORDER BY terms, then the limit and offset, in
        // placeholder order.
        args.addAll(java.util.Arrays.asList(key, key, String.valueOf(limit), String.valueOf(offset)));
        // A true comparison is 1 and sorts after a false one. search_title as the final key keeps
        // the order stable from page to page.
        return items(where, " ORDER BY i.search_title <> ?, instr(i.search_title, ?) <> 1, length(i.title), i.search_title"
                + " LIMIT ? OFFSET ?", args.toArray(new String[0]));
    }

    /** Records that the entry was opened now; the row id, -1 on failure. */
    public long addHistoryItem(int itemId) {
        SQLiteDatabase db = db();
        if (db == null) return -1;
        ContentValues values = new ContentValues();
        values.put("item_id", itemId);
        values.put("date", now());
        // Each opening adds a new row; the history queries group the repeats.
        return db.insert("history", null, values);
    }

    /** The folders inside a category (typed DictItem.TYPE_CATEGORY), then its entries, by title. */
    public List<DictItem> getCategoryItems(int categoryId) {
        List<DictItem> items = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) return items;
        // Category 0 is never listed, even when asked for as a parent.
        try (Cursor cursor = db.rawQuery("SELECT id, title, parent_id, item_count, folder_count FROM categories"
                + " WHERE parent_id = ? AND id <> 0 ORDER BY search_title", new String[]{String.valueOf(categoryId)})) {
            while (cursor.moveToNext()) {
                CategoryItem category = new CategoryItem();
                category.id = cursor.getInt(0);
                category.title = cursor.getString(1);
                category.parentId = cursor.getInt(2);
                category.itemCount = cursor.getInt(3);
                category.folderCount = cursor.getInt(4);
                // Folders go into the same list as entries as CategoryItem objects, marked by
                // their type.
                category.type = DictItem.TYPE_CATEGORY;
                items.add(category);
            }
        }
        // Entries follow all the folders, so folders always come first, whatever their titles.
        items.addAll(items("i.category_id = ?", " ORDER BY i.search_title", String.valueOf(categoryId)));
        return items;
    }

    /** The note on an entry, null when it has none. */
    public NoteItem getNote(int itemId) {
        SQLiteDatabase db = db();
        if (db == null) return null;
        try (Cursor cursor = db.rawQuery("SELECT n.id, n.note, n.item_id, " + ITEM_COLUMNS + " FROM notes n JOIN items i ON i.id = n.item_id"
                + ITEM_JOINS + " WHERE n.item_id = ?", new String[]{String.valueOf(itemId)})) {
            // Only the first row is read, so at most one note per entry is expected, which
            // saveNote keeps.
            return cursor.moveToFirst() ? new NoteItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), readItem(cursor, 3)) : null;
        }
    }

    /** Writes the entry's note, replacing the one it had, and returns it; null on failure. */
    public NoteItem saveNote(int itemId, String note) {
        SQLiteDatabase db = db();
        if (db == null) return null;
        // Looked up first to choose between update and insert; an update keeps the note's id.
        NoteItem old = getNote(itemId);
        ContentValues values = new ContentValues();
        values.put("item_id", itemId);
        values.put("note", note);
        values.put("date", now());
        if (old == null) {
            db.insert("notes", null, values);
        } else {
            db.update("notes", values, "id = ?", new String[]{String.valueOf(old.id)});
        }
        // Read back through the join, so the result also carries the entry; null if the write did
        // not take.
        return getNote(itemId);
    }

    /** Adds the user's own word (plain DSL body) and returns its id, -1 on failure. */
    public int addItem(String title, String body, int lang) {
        SQLiteDatabase db = db();
        if (db == null) return -1;
        ContentValues values = new ContentValues();
        values.put("title", title);
        // search_title is only lowercased here; the character maps are applied when searching.
        values.put("search_title", title.toLowerCase(Locale.ROOT));
        values.put("lang", lang);
        values.put("body", body.getBytes(StandardCharsets.UTF_8));
        values.put("is_added", 1);
        values.put("date", now());
        // No id is given, so SQLite assigns one; a failed insert returns -1, which the cast keeps.
        return (int) db.insert("items", null, values);
    }

    /** Keeps the user's text (plain DSL) as the entry's body until it is restored. */
    public boolean updateItemBody(int itemId, String body) {
        SQLiteDatabase db = db();
        if (db == null) return false;
        ContentValues values = new ContentValues();
        values.put("item_id", itemId);
        values.put("body", body.getBytes(StandardCharsets.UTF_8));
        values.put("date", now());
        // CONFLICT_REPLACE replaces an earlier edit of the same entry when item_id is unique in
        // edits, so only the latest text stays.
        return db.insertWithOnConflict("edits", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** Drops the user's text, so the entry reads its own body again; false when it had none. */
    public boolean restoreItemBody(int itemId) {
        SQLiteDatabase db = db();
        return db != null && db.delete("edits", "item_id = ?", new String[]{String.valueOf(itemId)}) > 0;
    }

    // ---- Backup (pages.PageBackup): a unit's user data, as mapper.JsonObjectMapperBuilder reads it ----

    /** Title of an entry's category, '' when it has none; the entry is items i. */
    private static final String BACKUP_CATEGORY = "COALESCE((SELECT title FROM categories WHERE id = i.category_id), '') AS category";

    /** The unit's database: the open one for the active unit, else its own file (null when absent). */
    private SQLiteDatabase openUnit(String uid) {
        AppUnit active = DictionaryConfiguration.getActiveAppUnit(context);
        // The active unit reuses the shared handle; closeUnit later leaves it open, because it
        // compares against database.
        if (uid.equals(active != null ? active.getUid() : DictionaryConfiguration.getDefaultAppUnit(context).getUid())) return db();
        File file = context.getDatabasePath((uid.trim().isEmpty() ? DEFAULT_NAME : uid) + ".db");
        // Any other unit gets a separate handle, which must go back through closeUnit.
        return file.exists() ? SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE) : null;
    }

    private void closeUnit(SQLiteDatabase db) {
        if (db != null && db != database) db.close();
    }

    /**
     * Writes each row as an object named by its columns: numbers, text, BLOBs as UTF-8 text, and a
     * "history" column (comma-separated dates) as an array. Returns the number of rows.
     */
    private static int writeRows(SQLiteDatabase db, JsonWriter out, String sql, String... args) throws IOException {
        int count = 0;
        out.beginArray();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            // count rises after each row, so it ends as the number of rows written.
            for (; cursor.moveToNext(); count++) {
                out.beginObject();
                for (int k = 0; k < cursor.getColumnCount(); k++) {
                    String name = cursor.getColumnName(k);
                    out.name(name);
                    // The history column is group_concat's comma list, so "100,250" becomes [100,
                    // 250]. Other values are typed one by one: integers as numbers, BLOBs as text,
                    // and the rest through getString, which writes NULL as JSON null.
                    if (name.equals("history")) {
                        out.beginArray();
                        for (String date : cursor.getString(k).split(",")) out.value(Long.parseLong(date));
                        out.endArray();
                    } else if (cursor.getType(k) == Cursor.FIELD_TYPE_INTEGER) out.value(cursor.getLong(k));
                    else if (cursor.getType(k) == Cursor.FIELD_TYPE_BLOB) out.value(new String(cursor.getBlob(k), StandardCharsets.UTF_8));
                    else out.value(cursor.getString(k));
                }
                out.endObject();
            }
        }
        out.endArray();
        return count;
    }

    /**
     * Writes the unit's user data as one object of arrays, in the order restoreBackup needs:
     * categories of added words, added and edited words, favourites, history, bookmarks, their
     * items (an object of arrays by bookmark id) and notes. Returns the counts written.
     */
    public BackupProcessData writeBackup(String uid, JsonWriter out) throws IOException {
        SQLiteDatabase db = openUnit(uid);
        // Throws rather than returning zero counts, so callers see a missing unit as an error and
        // not as an empty backup.
        if (db == null) throw new IOException("No database for unit " + uid);
        try {
            out.beginObject();
            // Only categories used by added words are written; restore inserts them with OR
            // IGNORE, so categories already present keep their rows.
            int categories = writeRows(db, out.name("categories"), "SELECT id, title, search_title, folder_count, item_count FROM categories"
                    + " WHERE id IN (SELECT category_id FROM items WHERE is_added = 1)");
            // The stored body of each added word is written as UTF-8 text, with '' for a NULL
            // body.
            int added = writeRows(db, out.name("added"), "SELECT i.id, i.title, i.search_title, i.lang, COALESCE(i.body, '') AS description, "
                    + BACKUP_CATEGORY + " FROM items i WHERE i.is_added = 1");
            int edited = writeRows(db, out.name("edited"), "SELECT e.item_id AS id, i.title, e.body AS description, e.date AS ts, "
                    + BACKUP_CATEGORY + " FROM edits e JOIN items i ON i.id = e.item_id");
            int favorites = writeRows(db, out.name("favorites"), "SELECT f.item_id AS id, i.title, f.date AS ts, "
                    + BACKUP_CATEGORY + " FROM favorites f JOIN items i ON i.id = f.item_id");
            int history = writeRows(db, out.name("history"), "SELECT h.item_id AS id, i.title, MAX(h.date) AS ts, group_concat(h.date) AS history, "
                    + BACKUP_CATEGORY + " FROM history h JOIN items i ON i.id = h.item_id GROUP BY h.item_id");
            // The table has a single date, which is written as both the creation and the update
            // date.
            int bookmarks = writeRows(db, out.name("bookmarks"), "SELECT id, title, color, date AS create_date, date AS update_date,"
                    + " (SELECT COUNT(*) FROM bookmark_items b WHERE b.bookmark_id = bookmarks.id) AS items_count FROM bookmarks");
            int bookmarkItems = 0;
            // bookmark_items is an object keyed by bookmark id, with one array per bookmark, for
            // example {"3": [...], "5": []}; an empty bookmark gets an empty array.
            out.name("bookmark_items").beginObject();
            try (Cursor cursor = db.rawQuery("SELECT id FROM bookmarks", null)) {
                while (cursor.moveToNext()) {
                    // This runs while the outer cursor is still open; each writeRows call opens
                    // and closes its own cursor.
                    bookmarkItems += writeRows(db, out.name(cursor.getString(0)), "SELECT b.item_id AS id, i.title, b.date AS ts, "
                            + BACKUP_CATEGORY + " FROM bookmark_items b JOIN items i ON i.id = b.item_id WHERE b.bookmark_id = ?", cursor.getString(0));
                }
            }
            out.endObject();
            int notes = writeRows(db, out.name("notes"), "SELECT n.id, n.item_id, i.title, n.note, n.date AS create_date, n.date AS update_date, "
                    + BACKUP_CATEGORY + " FROM notes n JOIN items i ON i.id = n.item_id");
            out.endObject();
            return new BackupProcessData(favorites, bookmarks, bookmarkItems, history, added, edited, notes, categories);
        } finally {
            // Closes only a handle that was opened for a unit other than the active one.
            closeUnit(db);
        }
    }

    /**
     * Replaces the unit's user data with a backup of writeBackup's form, in one transaction.
     * Entries are matched by id; an added word whose id a dictionary entry holds gets a new one.
     * Returns the counts read.
     */
    public BackupProcessData restoreBackup(String uid, JsonReader in) throws IOException {
        SQLiteDatabase db = openUnit(uid);
        if (db == null) throw new IOException("No database for unit " + uid);
        // Indices: 0 favourites, 1 bookmarks, 2 bookmark items, 3 history entries, 4 added words,
        // 5 edits, 6 notes, 7 categories, matching BackupProcessData's argument order below.
        int[] counts = new int[8];
        // Maps each added word's backup id to the id it gets here. It is filled while reading
        // "added", so that section must come before the sections that refer to added words, as
        // writeBackup orders them.
        Map<Integer, Integer> addedIds = new HashMap<>();
        db.beginTransaction();
        try {
            // The user's data is cleared inside the transaction, so a failure further on rolls
            // back both the clearing and the inserts.
            for (String table : new String[]{"favorites", "history", "bookmarks", "bookmark_items", "notes", "edits"}) db.delete(table, null, null);
            // Shipped entries stay; only added words go, which frees their ids before they are
            // inserted again.
            db.delete("items", "is_added = 1", null);
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                if (name.equals("bookmark_items")) {
                    in.beginObject();
                    while (in.hasNext()) {
                        String bookmark = in.nextName();
                        in.beginArray();
                        // counts[2] rises once per entry, so it ends as the total across all
                        // bookmarks.
                        for (; in.hasNext(); counts[2]++) {
                            DataEntry entry = JsonObjectMapperBuilder.Companion.readBookmarkItem(in);
                            // The object key is the bookmark id as text and is bound as it is.
                            db.execSQL("INSERT INTO bookmark_items (bookmark_id, item_id, date) VALUES (?, ?, ?)",
                                    new Object[]{bookmark, restoredId(addedIds, entry.getId()), entry.getTimestamp()});
                        }
                        in.endArray();
                    }
                    in.endObject();
                    // This section is an object rather than an array, so it skips the array
                    // handling below.
                    continue;
                }
                in.beginArray();
                while (in.hasNext()) {
                    switch (name) {
                        case "categories": {
                            CategoryItem category = JsonObjectMapperBuilder.Companion.readCategory(in);
                            // OR IGNORE keeps a category that already has this id, so the existing
                            // row wins over the backup's.
                            db.execSQL("INSERT OR IGNORE INTO categories (id, title, search_title, folder_count, item_count) VALUES (?, ?, ?, ?, ?)",
                                    new Object[]{category.id, category.title, category.searchTitle, category.folderCount, category.itemCount});
                            counts[7]++;
                            break;
                        }
                        case "added": {
                            DictItem item = JsonObjectMapperBuilder.Companion.readAddItem(in);
                            int id = item.id;
                            // The id already belongs to an entry. If backup id 500 is taken and
                            // the highest id is 900, the word becomes 901, and later sections map
                            // 500 to 901.
                            if (DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM items WHERE id = ?", new String[]{String.valueOf(id)}) > 0) {
                                id = (int) DatabaseUtils.longForQuery(db, "SELECT MAX(id) + 1 FROM items", null);
                            }
                            addedIds.put(item.id, id);
                            // The category is found by title, not by id, taking the lowest id
                            // among equal titles; no match gives 0.
                            db.execSQL("INSERT INTO items (id, title, search_title, lang, category_id, body, is_added, date) VALUES (?, ?, ?, ?,"
                                    + " COALESCE((SELECT id FROM categories WHERE title = ? ORDER BY id LIMIT 1), 0), ?, 1, ?)",
                                    new Object[]{id, item.title, item.searchTitle, item.lang, item.categoryItem != null ? item.categoryItem.title : "",
                                            item.description.getBytes(StandardCharsets.UTF_8), now()});
                            counts[4]++;
                            break;
                        }
                        case "edited": {
                            DataEntry entry = JsonObjectMapperBuilder.Companion.readEdit(in);
                            // OR REPLACE keeps one edit per entry if the backup lists an entry
                            // twice.
                            db.execSQL("INSERT OR REPLACE INTO edits (item_id, body, date) VALUES (?, ?, ?)",
                                    new Object[]{entry.getId(), entry.getDescription().getBytes(StandardCharsets.UTF_8), entry.getTimestamp()});
                            counts[5]++;
                            break;
                        }
                        case "favorites": {
                            DictItem item = JsonObjectMapperBuilder.Companion.readFavorite(in);
                            // OR IGNORE drops a second favourite of the same entry.
                            db.execSQL("INSERT OR IGNORE INTO favorites (item_id, date) VALUES (?, ?)", new Object[]{restoredId(addedIds, item.id), item.processDate});
                            counts[0]++;
                            break;
                        }
                        case "history": {
                            DataEntry entry = JsonObjectMapperBuilder.Companion.readHistory(in);
                            // Every saved opening becomes a row again. When the list is empty, the
                            // single ts is used, so ts 300 with [] gives one row dated 300.
                            // counts[3] counts entries, not rows.
                            for (int date : entry.getTimestamps().isEmpty() ? Collections.singletonList(entry.getTimestamp()) : entry.getTimestamps()) {
                                db.execSQL("INSERT INTO history (item_id, date) VALUES (?, ?)", new Object[]{restoredId(addedIds, entry.getId()), date});
                            }
                            counts[3]++;
                            break;
                        }
                        case "bookmarks": {
                            Bookmark bookmark = JsonObjectMapperBuilder.Companion.readBookmark(in);
                            // Bookmark ids are kept, so the keys of bookmark_items still point at
                            // the right folders.
                            db.execSQL("INSERT INTO bookmarks (id, title, color, date) VALUES (?, ?, ?, ?)",
                                    new Object[]{bookmark.id, bookmark.title, bookmark.color, bookmark.createDate});
                            counts[1]++;
                            break;
                        }
                        case "notes": {
                            DataEntry entry = JsonObjectMapperBuilder.Companion.readNote(in);
                            // Notes keep their own ids; the entry id is remapped when it belongs
                            // to an added word.
                            db.execSQL("INSERT INTO notes (id, item_id, note, date) VALUES (?, ?, ?, ?)",
                                    new Object[]{entry.getId(), restoredId(addedIds, entry.getItemId()), entry.getDescription(), entry.getUpdateDate()});
                            counts[6]++;
                            break;
                        }
                        default:
                            // The elements of an unknown section are skipped one by one.
                            in.skipValue();
                    }
                }
                in.endArray();
            }
            in.endObject();
            // This is reached only when every section has parsed. Any exception leaves the
            // transaction unmarked, and endTransaction then rolls back, bringing the cleared data
            // back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            closeUnit(db);
        }
        return new BackupProcessData(counts[0], counts[1], counts[2], counts[3], counts[4], counts[5], counts[6], counts[7]);
    }

    /** The id an entry has after restore: an added word's new id, else its own. */
    private static int restoredId(Map<Integer, Integer> addedIds, int id) {
        Integer restored = addedIds.get(id);
        return restored != null ? restored : id;
    }

    // ---- Word game (helper.wordle.WordleDataSource) ----

    /** Lowercase titles of the shipped entries of a language that have {@code letterCount} characters, by id. */
    public List<String> getWordleWords(int language, int letterCount) {
        List<String> words = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) return words;
        // length counts characters, not bytes. The count is cast to an integer because bound
        // arguments are text, and an integer result would never compare equal to the text "5".
        try (Cursor cursor = db.rawQuery("SELECT search_title FROM items WHERE is_added = 0 AND lang = ? AND length(search_title) = CAST(? AS INTEGER) ORDER BY id",
                new String[]{String.valueOf(language), String.valueOf(letterCount)})) {
            while (cursor.moveToNext()) words.add(cursor.getString(0));
        }
        return words;
    }

    /** Id of an entry of the language whose lowercase title is {@code searchTitle}; null when there is none. */
    public Integer getWordleItemId(String searchTitle, int language) {
        List<String> args = new ArrayList<>();
        args.add(searchTitle);
        args.add(String.valueOf(language));
        // Added words are included here, unlike in getWordleWords; among equal titles the lowest
        // id wins.
        List<Integer> ids = ids("SELECT id FROM items WHERE search_title = ? AND lang = ? ORDER BY id LIMIT 1", args);
        return ids.isEmpty() ? null : ids.get(0);
    }

    // ---- Favourite, history and bookmark pages (PageFavorite, PageHistory, PageBookmark, BookmarkManager) ----

    /** A page of favourites from {@code offset} in SORT_BY_* order, the date being when each was added. */
    public List<DictItem> getFavoriteItems(int offset, int sortType) {
        // The WHERE on the left-joined favorites keeps only favourites. i.id after the sort key
        // keeps pages from overlapping.
        return items("f.item_id IS NOT NULL", order(sortType, "f.date", "i.search_title") + ", i.id LIMIT ? OFFSET ?",
                String.valueOf(Configuration.ASYSN_FAVORITE_ITEMS_PER_QUERY), String.valueOf(offset));
    }

    /** Number of favourites removed, -1 when the database is unavailable. */
    public int clearFavorites() {
        SQLiteDatabase db = db();
        return db == null ? -1 : db.delete("favorites", "1", null);
    }

    /** A page of opened entries from {@code offset}, each once, the latest opened first. */
    public List<DictItem> getHistoryItems(int offset) {
        // Ordered by the highest history row id, which follows insertion order rather than the
        // date column; restored rows are ordered as they were inserted.
        return items("i.id IN (SELECT item_id FROM history)",
                " ORDER BY (SELECT MAX(h.id) FROM history h WHERE h.item_id = i.id) DESC LIMIT ? OFFSET ?",
                String.valueOf(Configuration.ASYSN_HISTORY_ITEMS_PER_QUERY), String.valueOf(offset));
    }

    /** Forgets every opening of the entry. */
    public boolean deleteHistoryItem(int itemId) {
        SQLiteDatabase db = db();
        return db != null && db.delete("history", "item_id = ?", new String[]{String.valueOf(itemId)}) > 0;
    }

    /** Number of history rows removed, -1 when the database is unavailable. */
    public int clearHistory() {
        SQLiteDatabase db = db();
        return db == null ? -1 : db.delete("history", "1", null);
    }

    /** The bookmark folders, oldest first, each with the number of its entries. */
    public List<Bookmark> getBookmarks() {
        List<Bookmark> bookmarks = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) return bookmarks;
        // The LEFT JOIN with COUNT(x.id) gives 0 for an empty folder instead of leaving it out.
        try (Cursor cursor = db.rawQuery("SELECT b.id, b.title, b.color, b.date, COUNT(x.id) FROM bookmarks b"
                + " LEFT JOIN bookmark_items x ON x.bookmark_id = b.id GROUP BY b.id ORDER BY b.id", null)) {
            while (cursor.moveToNext()) {
                Bookmark bookmark = new Bookmark();
                bookmark.id = cursor.getInt(0);
                bookmark.title = cursor.getString(1);
                bookmark.color = cursor.getInt(2);
                // The single date column serves as both creation and update date.
                bookmark.createDate = bookmark.updateDate = cursor.getInt(3);
                bookmark.itemsCount = cursor.getInt(4);
                bookmarks.add(bookmark);
            }
        }
        return bookmarks;
    }

    /** Makes an empty folder; null when the database is unavailable. */
    public Bookmark addBookmark(String title, int color) {
        SQLiteDatabase db = db();
        if (db == null) return null;
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("color", color);
        values.put("date", now());
        Bookmark bookmark = new Bookmark();
        // insert returns -1 on failure, which the id check below turns into null.
        bookmark.id = (int) db.insert("bookmarks", null, values);
        bookmark.title = title;
        bookmark.color = color;
        bookmark.createDate = bookmark.updateDate = (int) now();
        return bookmark.id > 0 ? bookmark : null;
    }

    /** Renames and recolours a folder; false when it is gone or the database is unavailable. */
    public boolean updateBookmark(int bookmarkId, String title, int color) {
        SQLiteDatabase db = db();
        if (db == null) return false;
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("color", color);
        return db.update("bookmarks", values, "id = ?", new String[]{String.valueOf(bookmarkId)}) > 0;
    }

    /** Removes a folder with its entries. */
    public boolean deleteBookmark(int bookmarkId) {
        SQLiteDatabase db = db();
        if (db == null) return false;
        String[] id = {String.valueOf(bookmarkId)};
        // The folder's entries go first, so no bookmark_items rows are left pointing at a removed
        // folder.
        db.delete("bookmark_items", "bookmark_id = ?", id);
        return db.delete("bookmarks", "id = ?", id) > 0;
    }

    /** A page of a folder's entries from {@code offset} in SORT_BY_* order, the date being when each was put in. */
    public List<DictItem> getBookmarkItems(int bookmarkId, int offset, int sortType) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(bookmarkId));
        // Date order uses the latest bookmark_items row id within this folder, which needs the
        // folder id bound a second time; name and random orders have no placeholder.
        String orderBy = order(sortType, "(SELECT MAX(x.id) FROM bookmark_items x WHERE x.item_id = i.id AND x.bookmark_id = ?)", "i.search_title");
        // Bind order follows placeholder order: the folder id in WHERE, then the one in ORDER BY
        // if present, then the limit and offset.
        if (orderBy.contains("?")) args.add(String.valueOf(bookmarkId));
        // Page size is shared with the favourites page.
        args.add(String.valueOf(Configuration.ASYSN_FAVORITE_ITEMS_PER_QUERY));
        args.add(String.valueOf(offset));
        return items("i.id IN (SELECT item_id FROM bookmark_items WHERE bookmark_id = ?)", orderBy + ", i.id LIMIT ? OFFSET ?",
                args.toArray(new String[0]));
    }

    /** Puts an entry in a folder; false when it was there already or the database is unavailable. */
    public boolean addBookmarkItem(int bookmarkId, int itemId) {
        SQLiteDatabase db = db();
        if (db == null) return false;
        String[] args = {String.valueOf(bookmarkId), String.valueOf(itemId)};
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM bookmark_items WHERE bookmark_id = ? AND item_id = ?", args)) {
            // Checked first, so this method never puts the same entry into one folder twice.
            if (cursor.moveToFirst()) return false;
        }
        ContentValues values = new ContentValues();
        values.put("bookmark_id", bookmarkId);
        values.put("item_id", itemId);
        values.put("date", now());
        return db.insert("bookmark_items", null, values) > 0;
    }

    public boolean deleteBookmarkItem(int bookmarkId, int itemId) {
        SQLiteDatabase db = db();
        return db != null && db.delete("bookmark_items", "bookmark_id = ? AND item_id = ?",
                new String[]{String.valueOf(bookmarkId), String.valueOf(itemId)}) > 0;
    }

    /** Number of entries taken out of the folder, -1 when the database is unavailable. */
    public int clearBookmarkItems(int bookmarkId) {
        SQLiteDatabase db = db();
        return db == null ? -1 : db.delete("bookmark_items", "bookmark_id = ?", new String[]{String.valueOf(bookmarkId)});
    }
}
