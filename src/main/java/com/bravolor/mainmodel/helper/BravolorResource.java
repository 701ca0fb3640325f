/*
 * Resolves configurable values for the active app unit through two sets of getters. Key-based
 * getters read a named param from the unit that DictionaryConfiguration.getActiveAppUnit returns.
 * Id-based getters return the packaged Android resource in Separated mode. In any other mode they
 * look up the unit param whose key is the resource's entry name, and fall back to the packaged
 * resource when there is no unit or the param is null.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;

import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

public class BravolorResource {
    Configuration.AppType appType;

    /**
     * Key-based getters have no resource fallback: with no active unit or no such param they
     * return null, 0, false or null.
     */
    public String getString(Context context, String key) {
        String result = null;
        AppUnit appUnit = DictionaryConfiguration.getActiveAppUnit(context);
        if(appUnit != null) {
            result = appUnit.getStringParam(key);
        }

        return result;
    }

    public int getInteger(Context context, String key) {
        // A missing param and a stored 0 both give 0, so callers cannot tell them apart.
        int result = 0;
        AppUnit appUnit = DictionaryConfiguration.getActiveAppUnit(context);
        if(appUnit != null) {
            Integer value = appUnit.getIntegerParam(key);
            result = (value != null) ? value : 0;
        }

        return result;
    }

    public boolean getBoolean(Context context, String key) {
        // As with the integer getter, a missing param reads the same as a stored false.
        boolean result = false;
        AppUnit appUnit = DictionaryConfiguration.getActiveAppUnit(context);
        if(appUnit != null) {
            Boolean value = appUnit.getBooleanParam(key);
            result = (value != null) ? value : false;
        }

        return result;
    }

    public String[] getStringArray(Context context, String key) {
        String[] result = null;
        AppUnit appUnit = DictionaryConfiguration.getActiveAppUnit(context);
        if(appUnit != null) {
            result = appUnit.getStringArrayParam(key);
        }

        return result;
    }

    /**
     * The entry name is the bare resource name without package or type, so an id for
     * R.string.app_title looks up the param "app_title".
     */
    public String getString(Context context, int id) {
        String result;
        if(Configuration.getAppType(context) == Configuration.AppType.Separated) {
            result = context.getString(id);
        } else {
            AppUnit appUnit = DictionaryConfiguration.getActiveAppUnit(context);
            if(appUnit != null) {
                // An id that is not a valid resource makes getResourceEntryName throw
                // Resources.NotFoundException, so the fallback below is never reached.
                result = appUnit.getStringParam(context.getResources().getResourceEntryName(id));
                // Only a null param falls back to the packaged string. Any non-null value from the
                // unit is returned as it is.
                result = (result != null) ? result : context.getString(id);
            }
            else {
                result = context.getString(id);
            }
        }

        return result;
    }

    /**
     * Uses the same lookup as the id-based getString: the unit param named by the resource's entry
     * name wins, otherwise the packaged integer is returned.
     */
    public int getInteger(Context context, int id) {
        int result;
        if(Configuration.getAppType(context) == Configuration.AppType.Separated) {
            result = context.getResources().getInteger(id);
        } else {
            AppUnit appUnit = DictionaryConfiguration.getActiveAppUnit(context);
            if(appUnit != null) {
                Integer value = appUnit.getIntegerParam(context.getResources().getResourceEntryName(id));
                // The fallback to the packaged integer happens only when the unit has no integer
                // under that name.
                result = (value != null) ? value : context.getResources().getInteger(id);
            }
            else {
                result = context.getResources().getInteger(id);
            }
        }

        return result;
    }

    /**
     * The result is built as a primitive and autoboxed on return, so this Boolean is never null.
     */
    public Boolean getBoolean(Context context, int id) {
        boolean result;
        if(Configuration.getAppType(context) == Configuration.AppType.Separated) {
            result = context.getResources().getBoolean(id);
        } else {
            AppUnit appUnit = DictionaryConfiguration.getActiveAppUnit(context);
            if(appUnit != null) {
                Boolean value = appUnit.getBooleanParam(context.getResources().getResourceEntryName(id));
                // Example: in a non-Separated app where the unit holds false for the entry name,
                // false is returned even if the packaged bool is true.
                result =  (value != null) ? value : context.getResources().getBoolean(id);
            }
            else {
                result = context.getResources().getBoolean(id);
            }
        }

        return result;
    }

    /**
     * In Separated mode this returns the packaged array directly and never consults the unit.
     */
    public String[] getStringArray(Context context, int id) {
        String[] result;
        if(Configuration.getAppType(context) == Configuration.AppType.Separated) {
            result = context.getResources().getStringArray(id);
        } else {
            AppUnit appUnit = DictionaryConfiguration.getActiveAppUnit(context);
            if(appUnit != null) {
                // A unit array replaces the packaged array as a whole. The two are not merged
                // entry by entry.
                result = appUnit.getStringArrayParam(context.getResources().getResourceEntryName(id));
                result = (result != null) ? result : context.getResources().getStringArray(id);
            }
            else {
                result = context.getResources().getStringArray(id);
            }
        }

        return result;
    }
}
