package com.bravolor.mainmodel.helper;

import android.content.Context;

/**
 * The dictionary database of the active unit. Only the switch hook and what the main screen calls
 * live here; the queries come with the database itself.
 */
public class DatabaseHelper {

    /**
     * Told when the database can't be opened; MainActivity.DatabaseErrorListener extends it.
     */
    public interface DatabaseErrorListener {
        void onErrorOccurred();

        void onShowErrorMessage();
    }

    private static DatabaseHelper instance;

    public DatabaseErrorListener databaseErrorListener;

    /**
     * Returns the shared helper; a non-null listener replaces the current one.
     */
    public static synchronized DatabaseHelper newInstance(Context context, DatabaseErrorListener listener) {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        if (listener != null) {
            instance.databaseErrorListener = listener;
        }
        return instance;
    }

    /**
     * Called on every dictionary switch, so the next query opens the active unit's database.
     * Nothing is open yet, so there is nothing to close.
     */
    public static void init(Context context) {
    }

    public void closeDatabase() {
    }

    public void addBatchFavorite() {
    }

    public void addBatchHistory() {
    }
}
