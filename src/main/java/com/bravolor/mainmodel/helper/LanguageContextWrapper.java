/*
 * Builds a context whose resources resolve in a chosen language, for wrapping a base context
 * before use. wrap copies the current configuration so every other setting stays, then sets both
 * locale and layout direction, so right-to-left languages also mirror layouts.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources use the given interface language.
 */
public class LanguageContextWrapper extends ContextWrapper {

    /**
     * Only wrap creates instances.
     */
    private LanguageContextWrapper(Context base) {
        super(base);
    }

    /**
     * Returns context unchanged when language is null or empty.
     */
    public static Context wrap(Context context, String language) {
        if (language == null || language.isEmpty()) return context;
        Locale locale = new Locale(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return new LanguageContextWrapper(context.createConfigurationContext(configuration));
    }
}
