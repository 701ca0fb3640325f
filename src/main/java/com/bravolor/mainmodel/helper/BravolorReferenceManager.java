/*
 * Chooses which SharedPreferences store a setting goes to, based on whether Configuration reports
 * the app type as Separated. In Separated mode, named files and the platform default store are
 * used as they are. In any other mode, every request, named or default, goes to one private file
 * per active app unit.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

public class BravolorReferenceManager {

    public static SharedPreferences getSharedPreferences(String fileName, Context context) {
        SharedPreferences preferences;
        // The fileName argument is used only in Separated mode. In any other mode it is ignored
        // and the active unit's file is returned, so different names share one store.
        if(Configuration.getAppType(context) == Configuration.AppType.Separated) {
            preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }
        else {
            preferences = getDefaultSharedPreferences(context);
        }

        return preferences;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        SharedPreferences preferences;
        if(Configuration.getAppType(context) == Configuration.AppType.Separated) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        else {
            AppUnit appUnit = DictionaryConfiguration.getActiveAppUnit(context);
            // Example: for package p.q and an active unit with uid 7, the name is
            // p.q_7_preferences. With no active unit it is p.q_preferences, the same name
            // PreferenceManager uses for its default store.
            preferences =  context.getSharedPreferences(
                    context.getPackageName() +
                    ((appUnit != null) ? ("_" + appUnit.getUid()) : "") +
                    "_preferences",
                    Context.MODE_PRIVATE
            );
        }

        return preferences;
    }

    /**
     * Ignores the app type and the active unit and returns the platform default store.
     */
    public static SharedPreferences getSystemDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getSystemDefaultSharedPreferencesTemporary(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
