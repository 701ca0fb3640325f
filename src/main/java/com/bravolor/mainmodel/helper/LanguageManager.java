/*
 * Keeps the device language, captured once by init, as the fallback behind the language chosen in
 * settings.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;

import java.util.Locale;

/**
 * The language of the app's interface: the one chosen in the settings (Configuration's
 * application_language), otherwise the device's language as seen by init.
 */
public class LanguageManager {
    private static String systemLanguage;

    /**
     * Notes the device language from a context not yet wrapped by LanguageContextWrapper.
     */
    public static void init(Context context) {
        // Only the first call records, so later calls with contexts already wrapped to the chosen
        // language cannot replace the device language.
        if (systemLanguage == null) {
            systemLanguage = context.getResources().getConfiguration().locale.getLanguage();
        }
    }

    public static String getLanguage(Context context) {
        String language = Configuration.getApplicationLanguage(context);
        if (language != null && !language.isEmpty()) return language;
        // Before init has run, the default locale's language stands in.
        return systemLanguage != null ? systemLanguage : Locale.getDefault().getLanguage();
    }

    public static Locale getCurrentLocale(Context context) {
        return new Locale(getLanguage(context));
    }
}
