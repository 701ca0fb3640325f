/*
 * Stores two per-unit values in a private preferences file, a pin timestamp and an install flag,
 * each keyed by a fixed prefix plus the unit's uid, and checks for a database file named after
 * that uid. A unit counts as pinned when its stored timestamp is nonzero.
 */
package com.bravolor.mainmodel.helper.dictionarymanager;

import android.content.Context;
import android.content.SharedPreferences;

public class AppUnitUtils {
    private static final String SHARED_PREFERENCES = "dictionary_manager_preferences_v3";

    public static void updatePinStatus(String uid, Context context) {
        // Toggles the pin: an absent timestamp reads as 0, so the unit gets pinned, while any
        // stored timestamp leads to the key being removed.
        boolean isPinned = getPinnedTimeStamp(uid, context) == 0;
        setPinned(uid, isPinned, context);
    }

    public static void setPinned(String uid, boolean isPinned, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Pinning stores seconds since the epoch cast to int. Removing the key makes
        // getPinnedTimeStamp fall back to 0, which is the unpinned state.
        if (isPinned)
            editor.putInt("app_unit_pin_timestamp_" + uid, (int) (System.currentTimeMillis() / 1000));
        else
            editor.remove("app_unit_pin_timestamp_" + uid);
        editor.apply();
    }

    public static int getPinnedTimeStamp(String uid, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("app_unit_pin_timestamp_" + uid, 0);
    }

    public static void setInstalled(String uid, boolean isInstalled, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("app_unit_install_status_" + uid, isInstalled);
        editor.apply();
    }

    public static boolean isInstalled(String uid, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Units never marked default to false.
        return sharedPreferences.getBoolean("app_unit_install_status_" + uid, false);
    }

    public static boolean isDatabaseFileAvailable(String uid, Context context) {
        // A null context gives false instead of throwing. The file looked for is "<uid>.db" in the
        // app's database directory.
        return context != null && context.getDatabasePath(uid + ".db").exists();
    }

    public static boolean isInstalledAndAvailable(String uid, Context context) {
        // The stored flag and the file on disk must both hold, so a unit marked installed whose
        // file is gone counts as unavailable.
        return isInstalled(uid, context) && isDatabaseFileAvailable(uid, context);
    }
}
