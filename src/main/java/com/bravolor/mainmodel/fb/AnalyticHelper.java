/*
 * Reports usage by writing one Timber info line for each event or user property. The enums list
 * the screens, the actions and the properties that callers pass, and their constant names appear
 * in the log exactly as written.
 */
package com.bravolor.mainmodel.fb;

import android.content.Context;

import timber.log.Timber;

/**
 * Records usage events and user properties. No analytics service is linked, so both go to the
 * log.
 */
public class AnalyticHelper {

    public enum CATEGORY {
        HOME, LIVE_CONTROLLER, MAIN, PAGE_NOTE, PAGE_REMINDER, PAGE_WIDGET, QUIZ, RATE_THIS_APP,
        TRAINING
    }

    public enum ACTION {
        ADD_ITEM, BACKUP, BOOKMARK, CANCEL, CONTACT, DELETE, EXPORT_DLG, FAVORITE, FINISH, HISTORY,
        INSTALL, LAUNCH, LIKE, NEW, NEXT, NO, OPEN, OPEN_NOTIFICATION, OPEN_VK, OPEN_WIDGET,
        PREVIOUS, RANDOM, REMOVE, SHARE, SKIP, TRY_AGAIN, TRY_OTHERS, TTS_PLAYER, UNINSTALL, UPDATE,
        YES
    }

    public enum PROPERTY {
        APP_COLOR, BANNER_AD_CLICKED, DEFAULT_START_PAGE, INTERNAL_VERSION_NUMBER, NIGHT_MODE,
        RECENT_SEARCH_ENABLED
    }

    public static void logEvent(CATEGORY category, ACTION action, Context context) {
        // The enum names are printed as they are; for example, logEvent(QUIZ, NEXT, context) logs
        // "event: QUIZ / NEXT".
        Timber.i("event: %s / %s", category, action);
    }

    public static void setUserProperty(Context context, PROPERTY property, String value) {
        Timber.i("user property: %s = %s", property, value);
    }
}
