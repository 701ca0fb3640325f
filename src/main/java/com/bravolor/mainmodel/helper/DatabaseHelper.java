package com.bravolor.mainmodel.helper;

import android.content.Context;

/**
 * The dictionary database of the active unit. Only the switch hook lives here; the queries come
 * with the database itself.
 */
public class DatabaseHelper {

    /**
     * Called on every dictionary switch, so the next query opens the active unit's database.
     * Nothing is open yet, so there is nothing to close.
     */
    public static void init(Context context) {
    }
}
