/*
 * Tracks which app unit is the default and which is active by saving their uids in the system
 * default preferences. It turns a uid back into an AppUnit by scanning the list that Manager
 * rebuilds from its stored data on each call. The active unit is cached in a static field after
 * the first successful lookup. init clears that cache and the shared resource, saves the new
 * active uid, then initialises DatabaseHelper and resets Configuration.
 */
package com.bravolor.mainmodel.helper.dictionarymanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.BravolorReferenceManager;
import com.bravolor.mainmodel.helper.BravolorResource;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

import java.util.List;

public class DictionaryConfiguration {
        private static AppUnit activeAppUnit;
        private static BravolorResource bravolorResource;

        public static void init(Context context, AppUnit appUnit) {
                // Both statics are cleared before the new uid is saved, so the next
                // getActiveAppUnit reads the uid from preferences and resolves it against the
                // current list instead of returning the old cached unit.
                bravolorResource = null;
                activeAppUnit = null;
                setActiveAppUnit(context, appUnit);
                DatabaseHelper.init(context);
                Configuration.reset();
        }

        /**
         * Created lazily on first use and kept until init clears it.
         */
        public static BravolorResource getResource() {
                if (bravolorResource == null) {
                        bravolorResource = new BravolorResource();
                }
                return bravolorResource;
        }

        public static void setDefaultAppUnit(Context context, AppUnit appUnit) {
                SharedPreferences sharedPreferences = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // appUnit must be non-null because its uid is read directly. apply updates the
                // in-memory preferences at once and writes to disk in the background.
                editor.putString("default_app_unit", appUnit.getUid());
                editor.apply();
        }

        public static AppUnit getDefaultAppUnit(Context context) {
                SharedPreferences sharedPreferences = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
                String uid = sharedPreferences.getString("default_app_unit", "");
                // Unlike getActiveAppUnit, this returns an AppUnit with an empty uid rather than
                // null when nothing is stored, and also when the stored uid no longer appears in
                // the list.
                if (uid == null || uid.trim().isEmpty()) {
                        return new AppUnit("");
                }

                List<AppUnit> appList = Manager.getInstance(context).getAppUnitObjects();
                for (AppUnit appUnit : appList) {
                        if (appUnit.getUid().equals(uid)) {
                                return appUnit;
                        }
                }
                return new AppUnit("");
        }

        public static void setActiveAppUnit(Context context, AppUnit appUnit) {
                SharedPreferences sharedPreferences = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("active_app_unit", appUnit.getUid());
                editor.apply();
        }

        public static AppUnit getActiveAppUnit(Context context) {
                // A cached unit is returned without consulting preferences. setActiveAppUnit alone
                // does not clear this field, so a new active uid shows up here only after init
                // resets it.
                if (activeAppUnit != null) {
                        return activeAppUnit;
                }

                SharedPreferences sharedPreferences = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
                String uid = sharedPreferences.getString("active_app_unit", "");
                if (uid == null || uid.trim().isEmpty()) {
                        // A missing uid or one not found in the list yields null, and null is not
                        // cached, so each later call repeats the lookup.
                        return null;
                }

                List<AppUnit> appList = Manager.getInstance(context).getAppUnitObjects();
                for (AppUnit appUnit : appList) {
                        if (appUnit.getUid().equals(uid)) {
                                activeAppUnit = appUnit;
                                return appUnit;
                        }
                }

                return null;
        }

        /**
         * Exact, case-sensitive uid match. The first matching unit in list order wins, and a blank
         * uid returns null without reading the list.
         */
        public static AppUnit getAppUnit(String uid, Context context) {
                if (uid == null || uid.trim().isEmpty()) {
                        return null;
                }

                List<AppUnit> appList = Manager.getInstance(context).getAppUnitObjects();
                for (AppUnit appUnit : appList) {
                        if (appUnit.getUid().equals(uid)) {
                                return appUnit;
                        }
                }

                return null;
        }

        public static AppUnit findAppUnitByPackageId(String packageId, Context context) {
                if (packageId == null || packageId.trim().isEmpty()) {
                        return null;
                }

                List<AppUnit> appList = Manager.getInstance(context).getAppUnitObjects();
                for (AppUnit appUnit : appList) {
                        // Matches on package id instead of uid. The first hit in list order is
                        // returned.
                        if (appUnit.getPackageId().equals(packageId)) {
                                return appUnit;
                        }
                }

                return null;
        }
}
