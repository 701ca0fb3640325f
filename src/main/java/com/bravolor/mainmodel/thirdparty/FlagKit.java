/*
 * Looks up a country's flag drawable by its resource name at runtime and loads it.
 */
package com.bravolor.mainmodel.thirdparty;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Flag images by country: the drawable named {@code flag_<iso country code, lower case>}, e.g.
 * flag_de for "de".
 */
public class FlagKit {

    /**
     * Returns the country's flag, or null when there is none for that code.
     */
    public static Drawable drawableWithFlag(Context context, String isoCountryLower) {
        // getIdentifier answers 0 when no drawable has that name, so an unknown or upper-case code
        // such as "DE" gives null instead of a failed load.
        int id = context.getResources().getIdentifier("flag_" + isoCountryLower, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
