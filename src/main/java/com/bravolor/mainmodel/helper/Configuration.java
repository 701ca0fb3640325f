/*
 * Holds the app's per-product feature flags, resource-backed settings and persisted user choices
 * as static members. Product values such as flags, ad and store identifiers, URLs and language
 * codes are read from resources through DictionaryConfiguration on first request. They are
 * memoized in a process-wide map under a string key and served from it until reset() or
 * resetRecentSearchesStatus() removes them. A few of these flags are then passed through
 * RemoteConfigs, with the resource value as the fallback. User choices such as filter mode, theme
 * color, orientation, font size, page visibility and order, toolbar states and ad counters are
 * stored in SharedPreferences, split between two private files named here and several stores from
 * BravolorReferenceManager. Most Context-taking members return a fixed fallback when the context
 * is null.
 */
package com.bravolor.mainmodel.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.pages.DialogTextToSpeech;
import com.bravolor.mainmodel.utilities.RemoteConfigs;
import com.bravolor.model.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Contains variables and methods to configure certain behaviors/specs per product as well as
 * configuring the flags from getting settings.
 */
public class Configuration {
    /**
     * Two private preference files are named here. The first holds filter modes and many other UI
     * values; the second holds database setup and tab visibility. Other methods use the
     * BravolorReferenceManager stores instead, and a key can be read back only from the store that
     * wrote it.
     */
    private static final String SHARED_PREFERENCES = "filter_mode_preferences";
    private static final String SHARED_PREFERENCES_DATABASE = "database_config_preferences";
    /**
     * Page ids are appended to preference keys such as "page_visibility_" and "page_order_id_" and
     * select bool resources in getPageAvailability and isPageLocked. Changing a number therefore
     * detaches any value already saved under the old key.
     */
    public static final int SEARCH_PAGE_ID = 1;
    public static final int HISTORY_PAGE_ID = 2;
    public static final int FAVORITE_PAGE_ID = 3;
    public static final int DESCRIPTION_PAGE_ID = 4;
    public static final int BOOKMARK_PAGE_ID = 5;
    public static final int BOOKMARK_DIALOG_ID = 6;
    public static final int APPS_PAGE_ID = 7;
    public static final int NOTE_PAGE_ID = 8;
    public static final int ID_HOME_PAGE_ID = 9;
    public static final int TRAINING_PAGE_ID = 10;
    public static final int REMINDER_PAGE_ID = 11;
    public static final int QUIZ_PAGE_ID = 12;
    public static final int DICT_LIST_PAGE_ID = 13;
    public static final int WORDLE_PAGE_ID = 14;
    public static final int APP_WIDGET_PAGE_ID = 15;
    public static final int TRAINING_V2_PAGE_ID = 16;
    public static final int TRAINING_HOME_PAGE_ID = 16;
    public static final int LISTENING_PAGE_ID = 17;
    public static final int ADDED_WORDS_PAGE_ID = 18;

    public static final String LEFT_TO_RIGHT = "1";
    public static final String RIGHT_TO_LEFT = "2";

    // Linear congruential generator parameters
    public static final int RANDOM_A = 1103515245;
    public static final int RANDOM_C = 12345;
    /**
     * 2147483648 is 2^31, one more than Integer.MAX_VALUE, so it has to be a long. With A and C
     * above it gives the usual recurrence next = (A * x + C) mod M.
     */
    public static final long RANDOM_M = 2147483648L;

    /**
     * Returns true once per change of the stored filter mode. It compares CURRENT_FLAG with the
     * last mode it saw and records the new one. For example, current 2 and last 0 writes 2 to
     * LAST_FLAG and returns true, and the next call returns false until the mode changes again. A
     * null activity always reports no change.
     */
    public static boolean isFilterModeChanged(Activity activity) {
        if (activity == null) return false;
        final SharedPreferences mPrefs = activity.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = activity.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        int flag = getFilterMode(activity);
        // A missing LAST_FLAG reads as the default, so the first call after install reports a
        // change only if a non-default mode has already been saved.
        int last = mPrefs.getInt(LAST_FLAG, DEFAULT_ENABLED_FILTER_FLAG);
        if (last != flag) {
            // apply() updates the in-memory preferences at once, so a second call right after this
            // one already sees the new LAST_FLAG even though the disk write is asynchronous.
            editor.putInt(LAST_FLAG, flag);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * Filtering counts as on for any stored mode other than the default 0. A missing key or a null
     * activity therefore gives false.
     */
    public static boolean isFilterModeEnabled(Activity activity) {
        if (activity == null) return false;
        int flag = getFilterMode(activity);
        return flag != DEFAULT_ENABLED_FILTER_FLAG;
    }

    /**
     * Reads CURRENT_FLAG from the filter preference file. isFilterModeChanged and
     * isFilterModeEnabled build on this value, and saveFilterModes and resetSearchFilter write it.
     */
    public static int getFilterMode(Context context) {
        if (context == null) return DEFAULT_ENABLED_FILTER_FLAG;
        final SharedPreferences mPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return mPrefs.getInt(CURRENT_FLAG, DEFAULT_ENABLED_FILTER_FLAG);
    }

    /**
     * Stored mode value that means "no filter". It is also the fallback when the key is missing or
     * the context is null.
     */
    private static final int DEFAULT_ENABLED_FILTER_FLAG = 0;
    public static final int FILTER_MATCH_CRITERIA_STARTWITH_FLAG = 0;
    public static final int FILTER_MATCH_CRITERIA_ENDSWITH_FLAG = 1;
    /**
     * Keys in the filter preference file. CURRENT_FLAG holds the active mode and LAST_FLAG the
     * mode last acknowledged by isFilterModeChanged.
     */
    public static final String CURRENT_FLAG = "current_flag";
    public static final String LAST_FLAG = "last_flag";

    /**
     * Writes the default to both keys together. As a result, the next isFilterModeChanged returns
     * false instead of reporting the reset as a change.
     */
    public static void resetSearchFilter(Activity activity) {
        if (activity != null) {
            final SharedPreferences mPrefs = activity.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt(CURRENT_FLAG, DEFAULT_ENABLED_FILTER_FLAG);
            editor.putInt(LAST_FLAG, DEFAULT_ENABLED_FILTER_FLAG);
            editor.apply();
        }
    }

    /**
     * Only CURRENT_FLAG is written, and LAST_FLAG is left unchanged so that isFilterModeChanged
     * can report the difference once. The int is stored as given, with no range check.
     */
    public static void saveFilterModes(Activity activity, int flags) {
        if (activity != null) {
            final SharedPreferences mPrefs = activity.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt(CURRENT_FLAG, flags);
            editor.apply();
        }
    }

    /**
     * Prefix joined with a language string to form one key per language. For example, "en" gives
     * "key_language_state_en".
     */
    public static final String KEY_LANGUAGE_STATE = "key_language_state_";

    /**
     * Saves in the filter preference file, so getLanguageState with the same lang string reads the
     * value back. A null lang is concatenated as "null".
     */
    public static void saveLanguageState(int state, String lang, Activity activity) {
        if (activity != null) {
            final SharedPreferences mPrefs = activity.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt(KEY_LANGUAGE_STATE + lang, state);
            editor.apply();
        }
    }

    /**
     * Returns 0 for a null context and for a language that was never saved.
     */
    public static int getLanguageState(String lang, Context context) {
        if (context == null) return 0;
        final SharedPreferences mPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return mPrefs.getInt(KEY_LANGUAGE_STATE + lang, 0);
    }

    public static final String KEY_RECOGNIZE_STATE = "key_recognize_state_";

    /**
     * All resource flag getters follow this pattern. On the first call with a non-null context,
     * the lambda reads the bool through DictionaryConfiguration and get() caches it under the key.
     * Later calls return the cached value even when the context is null. Before the value is
     * cached, a null context returns the default shown here without caching it.
     */
    public static boolean isSpeechRecognizeSupport(Context context) {
        return get(context, "sr_support", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(context, R.bool.sr_support));
    }

    public static boolean isNormalizeText(Context context) {
        return get(context, "normalize_text", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.normalize_text));
    }

    /**
     * Takes an Activity, but only its Context role is used by get(). A null activity yields false
     * until the value has been cached.
     */
    public static boolean isSpeechRecognizeSupportFirstLang(Activity activity) {
        return get(activity, "sr_support_lang_1", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.sr_support_lang_1));
    }

    public static boolean isSpeechRecognizeSupportSecondLang(Activity activity) {
        return get(activity, "sr_support_lang_2", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.sr_support_lang_2));
    }

    public static Boolean isSearchListExpandable(Context context) {
        return get(context, "is_search_list_expandable", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.is_search_list_expandable));
    }

    public static Boolean isCategoryModeEnabled(Context context) {
        return get(context, "is_category_mode_enabled", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.is_category_mode_enabled));
    }

    public static Boolean isSortByLastName(Context context) {
        return get(context, "sort_by_last_name", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.sort_by_last_name));
    }

    /**
     * Unlike most flags here this one defaults to true, so a null context before the value is
     * cached still includes the app link when sharing.
     */
    public static Boolean includeAppLinkOnShareData(Context context) {
        return get(context, "include_app_name_on_share", true, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.include_app_name_on_share));
    }

    public static Boolean includeTitleOnShareData(Context context) {
        return get(context, "include_title_on_share", true, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.include_title_on_share));
    }

    public static Boolean isFulltextSearchEnabled(Context context) {
        return get(context, "is_fulltext_search_enabled", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.is_fulltext_search_enabled));
    }

    public static Boolean isBecomeTesterEnabled(Context context) {
        return get(context, "is_become_tester_enabled", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.is_become_tester_enabled));
    }

    /**
     * Cached under "support_two_language". Clearing it needs reset(), because no other method
     * removes that key.
     */
    public static boolean isTwoLanguageSupport(Context context) {
        return get(context, "support_two_language", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.support_two_language));
    }

    /**
     * Falls back to "en_US" only when no context is available and nothing is cached. Otherwise the
     * resource string is returned as written.
     */
    public static String getSpeechRecognizeLanguage(Activity activity) {
        return get(activity, "sr_language", "en_US", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.sr_language));
    }

    public static String getSpeechRecognizeLanguageFirst(Activity activity) {
        return get(activity, "sr_lang_1", "en_US", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.sr_lang_1));
    }

    public static String getSpeechRecognizeLanguageSecond(Activity activity) {
        return get(activity, "sr_lang_2", "en_US", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.sr_lang_2));
    }

    public static boolean isSupportSearchFilter(Context context) {
        return get(context, "search_filter_support", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.search_filter_support));
    }

    public static boolean isSupportKeyboardForSearch(Context context) {
        return get(context, "search_keyboard_support", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.search_keyboard_support));
    }

    /**
     * A derived flag is cached under its own key: true when keyboard search or filter search is
     * supported. The nested getters fill their own cache entries too. After the first non-null
     * call this result stays fixed until reset(), even if the underlying entries are removed.
     */
    public static boolean isSupportSearchSettings(Context context) {
        return get(context, "is_support_search_settings", false, Boolean.class, (ctx) ->
                isSupportKeyboardForSearch(context) || isSupportSearchFilter(context));
    }

    /**
     * Unlike the cached getters, this reads the integer resource directly on every call and has no
     * null check, so the context must be non-null.
     */
    public static int getInternalVersionNumber(Context context) {
        return context.getResources().getInteger(R.integer.internal_version_number);
    }

    /**
     * The array is cached by reference, so every caller shares the same String[] until reset().
     * Changing its elements changes what later callers receive.
     */
    public static String[] getKeyboardCharacters(Context context) {
        return get(context, "search_keyboard_characters", new String[]{}, String[].class, (ctx) ->
                DictionaryConfiguration.getResource().getStringArray(context, R.array.search_keyboard_characters));
    }

    /**
     * Removes the key from the filter preference file only. It cannot clear values written by
     * putString, putInt or putBoolean, which live in other stores.
     */
    public static void remove(Context context, String key) {
        if (context == null) return;
        final SharedPreferences mPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Counterpart of putString and putInt, which use the system default store. Booleans written by
     * putBoolean live in getDefaultSharedPreferences and are not removed here.
     */
    public static void removeString(Context context, String key) {
        if (context == null) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(key);
        editor.apply();
    }


    /**
     * Writes to BravolorReferenceManager.getSystemDefaultSharedPreferences. getString and getInt
     * read back from that same store.
     */
    public static void putString(Context context, String key, String value) {
        if (context == null) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns defValue for a null context as well as for a missing key. Reading a key that holds a
     * non-string value makes SharedPreferences throw ClassCastException.
     */
    public static String getString(Context context, String key, String defValue) {
        if (context == null) return defValue;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        return mPrefs.getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context == null) return defValue;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        return mPrefs.getInt(key, defValue);
    }

    /**
     * Booleans go to getDefaultSharedPreferences, a different store from putString and putInt. A
     * boolean saved here is invisible to removeString.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Reads from the same store as putBoolean. A null context gives defValue.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null) return defValue;
        final SharedPreferences mPrefs = BravolorReferenceManager.getDefaultSharedPreferences(context);
        return mPrefs.getBoolean(key, defValue);
    }

    public static boolean isSupportBackup(Context context) {
        return get(context, "backup_support", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.backup_support));
    }

    public static boolean isSupportAddWord(Context context) {
        return get(context, "support_add_new_word", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.support_add_new_word));
    }

    public static boolean isSupportExternalAddWord(Context context) {
        return get(context, "support_external_adding_words", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.support_external_adding_words));
    }

    /**
     * Defaults to true when no context is available and nothing is cached. Most other support
     * flags here default to false.
     */
    public static boolean isSupportExternalSearchWord(Context context) {
        return get(context, "support_external_searching_words", true, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.support_external_searching_words));
    }

    public static boolean isSupportEditWord(Context context) {
        return get(context, "support_edit_word", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.support_edit_word));
    }


    public static boolean isSupportDropboxBackup(Context context) {
        return get(context, "support_dropbox_backup", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.support_dropbox_backup));
    }

    public static Boolean isSupportFacebookPageLink(Context context) {
        return get(context, "support_facebook_link", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.support_facebook_link));
    }
    public static Boolean isSupportVKPageLink(Context context) {
        return get(context, "support_vk_link", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.support_vk_link));
    }

    public static boolean isSupportIAP(Context context) {
        return get(context, "iap_support", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.iap_support));
    }

    /**
     * Two layers of lookup. The resource value is obtained or taken from the cache, then
     * RemoteConfigs is asked for the same key with that value as its default. Only the resource
     * part is cached, so the remote answer is fetched on every call.
     */
    public static boolean isIAPPermanentlyDisabled(Context context) {
        boolean supportPermanentlyDisabled = get(context, "iap_support_permanently_disabled", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.iap_support_permanently_disabled));
        // This check comes after get() on purpose. A cached resource value can be read without a
        // context, but the remote lookup below needs one, so a null context returns false no
        // matter what the cache holds.
        if (context==null) return false;
        return RemoteConfigs.getBoolean("iap_support_permanently_disabled", supportPermanentlyDisabled, context);
    }


    public static boolean isSupportAds(Context context) {
        return get(context, "ads_support", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.ads_support));
    }

    public static boolean isSupportWordleForFirstLanguage(Context context) {
        return get(context, "wordle_support_first_language", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.wordle_support_first_language));
    }

    public static boolean isSupportWordleForSecondLanguage(Context context) {
        return get(context, "wordle_support_second_language", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.wordle_support_second_language));
    }

    public static boolean isSupportInterstitialAds(Context context) {
        return get(context, "interstitial_ads_support", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.interstitial_ads_support));
    }

    public static boolean isSupportAppOpenAds(Context context) {
        return get(context, "app_open_ad_support", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.app_open_ad_support));
    }

    /**
     * The string default applies only when no context is available and nothing is cached.
     * Otherwise the provider name comes from the resource.
     */
    public static String getAdProvider(Context context) {
        return get(context, "app_ad_provider", "admob", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.app_ad_provider));
    }

    public static String getRevenueCatApiKey(Context context) {
        return get(context, "revenuecat_api_key", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.revenuecat_api_key));
    }


    /**
     * The integer resource is boxed through get()'s int.class branch and then widened to long on
     * return. A null context before caching gives 60.
     */
    public static long appOpenAddShowInterval(Context context) {
        return get(context, "app_open_ad_show_interval", 60, int.class, (ctx) ->
                DictionaryConfiguration.getResource().getInteger(ctx, R.integer.app_open_ad_show_interval));
    }

    /**
     * The local resource flag becomes the default for the remote "rewarded_ad" value, so a remote
     * setting overrides it when present. A null context returns false.
     */
    public static boolean isSupportRemoveAdsWithReward(Context context) {
        boolean supportRemoveAdsWithReward = get(context, "remove_ads_with_reward", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.remove_ads_with_reward));
        if (context==null) return false;
        return RemoteConfigs.getBoolean("rewarded_ad", supportRemoveAdsWithReward, context);
    }

    public static boolean isSupportAuthentication(Context context) {
        return get(context, "support_authentication", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.support_authentication));
    }

    /**
     * Returns the rewarded ad-free interval. The remote value may shorten the local one but never
     * lengthen it. For example, local 43200 with remote 3600 gives 3600, while remote 86400 gives
     * 43200 because Math.min keeps the smaller value.
     */
    public static int getAdsDisabledIntervalWithReward(Context context) {
        final int adsDisabledInterval = get(context, "ads_disable_interval", 43200, int.class, (ctx) ->
                DictionaryConfiguration.getResource().getInteger(ctx, R.integer.ads_disable_interval));
        // A null context returns the hard-coded 43200, even if a different resource value is
        // already cached, because the remote lookup needs a context.
        if(context==null) return 43200;
        return Math.min(RemoteConfigs.getInt("rewarded_ad_time_interval",adsDisabledInterval, context),adsDisabledInterval);
    }

    public static String getAdUnitId(Context context) {
        return get(context, "ad_unit_id", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.ad_unit_id));
    }

    public static String getAppStoreUrl(Context context) {
        return get(context, "app_store_app_url", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.app_store_app_url));
    }

    public static String getAppsListVersionUrl(Context context) {
        return get(context, "apps_list_version_url", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.apps_list_version_url));
    }

    public static String getAppsListDataUrl(Context context) {
        return get(context, "apps_list_data_url", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.apps_list_data_url));
    }

    public static String getAppUnitsListVersionUrl(Context context) {
        return get(context, "app_units_list_version_url", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.app_units_list_version_url));
    }

    public static String getAppUnitsListDataUrl(Context context) {
        return get(context, "app_units_list_data_url", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.app_units_list_data_url));
    }

    public static String getAppUnitsFileUrl(Context context) {
        return get(context, "app_units_file_url", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.app_units_file_url));
    }

    public static String getAppodealApiKey(Context context) {
        return get(context, "appodeal_api_key", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.appodeal_api_key));
    }

    public static String getInterstitialAdUnitId(Context context) {
        return get(context, "interstitial_ad_unit_id", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.interstitial_ad_unit_id));
    }

    /**
     * Process-wide memo of resource-derived values keyed by name, shared by every get() call.
     * Entries live until reset() clears the map or a specific key is removed. Keys must stay
     * unique per value type, because a hit is cast to whatever type the caller expects.
     */
    private static final Map<String, Object> configurationMap = new HashMap<>();

    /**
     * Lazy loader that get() runs only on a cache miss with a non-null context. Its result is
     * cached even if it is null.
     */
    interface Callback<T> {
        T call(Context context);
    }

    /**
     * Order matters. A cached value wins before the null check, so values stay available without a
     * context after the first load. A null context with an empty cache returns the default without
     * storing it, so a later call with a context still loads the real value. An exception from the
     * callback escapes before put(), leaving nothing cached.
     */
    private static <T> T get(Context context, String key, T defaultValue, Callback<T> callback) {
        // The cast is unchecked. A value cached under the same key with another type fails only at
        // the caller's assignment, outside the try in the five-argument get().
        if (configurationMap.containsKey(key)) return (T) configurationMap.get(key);
        if (context == null) return defaultValue;
        T value = callback.call(context);
        configurationMap.put(key, value);
        return value;
    }

    /**
     * The clazz argument only chooses the branch, and all branches delegate to the four-argument
     * get(). Any exception thrown while loading, such as a missing resource or a bad index in a
     * lambda, is logged and turned into defaultValue. Such a failure is not cached, so the next
     * call tries again.
     */
    private static <T> T get(Context context, String key, T defaultValue, Class<?> clazz, Callback<T> callback) {
        try {
            if (clazz == String.class) {
                return get(context, key, defaultValue, callback);
            } else if (clazz == int.class) {
                // The int.class path routes the result through Integer. Callers pass boxed int
                // defaults, for example 60 or 43200.
                return (T) ((Integer) get(context, key, defaultValue, callback));
            } else if (clazz == Boolean.class) {
                return get(context, key, defaultValue, callback);
            } else {
                return get(context, key, defaultValue, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Typed wrappers over the five-argument get(). This private getString overloads the public
     * three-argument getString by arity and never touches SharedPreferences.
     */
    private static String getString(Context context, String key, String defaultValue, Callback<String> callback) {
        return get(context, key, defaultValue, String.class, callback);
    }

    private static String[] getStringArray(Context context, String key, String[] defaultValue, Callback<String[]> callback) {
        return get(context, key, defaultValue, String[].class, callback);
    }

    private static Boolean getBoolean(Context context, String key, Boolean defaultValue, Callback<Boolean> callback) {
        return get(context, key, defaultValue, Boolean.class, callback);
    }

    /**
     * Unboxes the cached Integer on return, so the callback must produce a non-null value.
     */
    private static int getInteger(Context context, String key, int defaultValue, Callback<Integer> callback) {
        return get(context, key, defaultValue, int.class, callback);
    }

    public static Boolean showInterstitialAdOnDescriptionClose(Context context) {
        return get(context, "show_interstitial_ad_on_description_close", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.show_interstitial_ad_on_description_close));
    }

    public static String getRewardedAdUnitId(Context context) {
        return get(context, "rewarded_ad_unit_id", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.rewarded_ad_unit_id));
    }

    public static String getAdAppId(Context context) {
        return get(context, "ad_app_id", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.ad_app_id));
    }

    public static String getIapPublicKey(Context context) {
        return get(context, "iap_public_key", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.iap_public_key));
    }

    /**
     * The non-short-circuit | evaluates all four page visibilities on every call. The result is
     * true if any of bookmark, favorite, note or history is visible.
     */
    public static boolean isSupportHistoryCategoryV2(Context context) {
        return getPageVisibility(context, BOOKMARK_PAGE_ID) |
                getPageVisibility(context, FAVORITE_PAGE_ID) |
                getPageVisibility(context, NOTE_PAGE_ID) |
                getPageVisibility(context, HISTORY_PAGE_ID);
    }

    public static boolean isRandomSupport(Activity activity) {
        return get(activity, "random_support", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.random_support));
    }

    public static boolean isAppWidgetSupport(Activity activity) {
        return get(activity, "widget_support", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.widget_support));
    }

    public static boolean isDonateSupport(Activity activity) {
        return get(activity, "donate_support", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.donate_support));
    }

    public static boolean isDonateSupportWithAds(Activity activity) {
        return get(activity, "donate_support_with_ads", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.donate_support_with_ads));
    }

    public static boolean isExportSupport(Context context) {
        return get(context, "export_support", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.export_support));
    }

    public static boolean isTtsSupport(Context context) {
        return get(context, "tts_support", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.tts_support));
    }

    public static boolean isTtsSupportFirstLang(Context context) {
        return get(context, "tts_support_first_lang", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.tts_support_first_lang));
    }

    public static boolean isTtsSupportSecondLang(Context context) {
        return get(context, "tts_support_second_lang", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(ctx, R.bool.tts_support_second_lang));
    }

    /**
     * Compares the two configured locales case-insensitively and caches the answer. For example,
     * "en-GB" and "en-gb" count as monolingual. The nested locale getters fill their own cache
     * entries.
     */
    public static boolean isMonolingual(Activity activity) {
        return get(activity, "is_monolingual", false, Boolean.class, (ctx) ->
                getFirstLanguageLocale(activity).equalsIgnoreCase(getSecondLanguageLocale(activity)));
    }

    /**
     * Locale strings are expected as language plus country joined by "_" or "-". The short-title,
     * code and country-code getters below split on that separator.
     */
    public static String getFirstLanguageLocale(Context context) {
        return get(context, "tts_first_lang", "en-GB", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.tts_first_lang));
    }

    public static String getSecondLanguageLocale(Context context) {
        return get(context, "tts_second_lang", "en-GB", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.tts_second_lang));
    }

    /**
     * Snapshot of the colors in use before the last setPrimaryColor call. Both hold 0 until
     * setPrimaryColor has run in this process.
     */
    public static int lastPrimaryColor;
    public static int lastPrimaryDarkColor;
    public static final int PREVIOUS_COLOR = 1;
    public static final int NEXT_COLOR = 2;

    /**
     * Records the colors at the currently stored index into the last* fields, then saves the
     * parsed color at the given index under KEY_PRIMARY_COLOR. The stored value is a color, not an
     * index. The index must be valid for primarycolors, and primarydarkcolors must have at least
     * as many entries as primarycolors, otherwise an ArrayIndexOutOfBoundsException is thrown.
     */
    public static void setPrimaryColor(Activity activity, int index) {
        if (activity == null) {
            return;
        }
        String[] primaryColorList = DictionaryConfiguration.getResource().getStringArray(activity, R.array.primarycolors);
        String[] primaryDarkColorList = DictionaryConfiguration.getResource().getStringArray(activity, R.array.primarydarkcolors);
        final int max = primaryColorList.length;
        // The previous index is resolved before the write, so the last* fields hold the outgoing
        // colors rather than the new ones.
        final int prevIndex = getPrimaryColorIndex(activity);
        lastPrimaryColor = Color.parseColor(primaryColorList[prevIndex]);
        lastPrimaryDarkColor = Color.parseColor(primaryDarkColorList[prevIndex]);
        final int nextIndex = (prevIndex - 1) < 0 ? max - 1 : prevIndex - 1;
        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final SharedPreferences.Editor editor = mPrefs.edit();

        editor.putInt(KEY_PRIMARY_COLOR, Color.parseColor(primaryColorList[index]));
        editor.apply();

    }

    public static int getLastPrimaryColor() {
        return lastPrimaryColor;
    }

    public static int getLastPrimaryDarkColor() {
        return lastPrimaryDarkColor;
    }

    /**
     * Maps the stored color back to an index and parses that entry again. A null context gives
     * white. An out-of-range index, for example from an empty color array, gives dark gray.
     */
    public static int getPrimaryColor(Context context) {
        if (context == null) return Color.WHITE;
        String[] primaryColorList = DictionaryConfiguration.getResource().getStringArray(context, R.array.primarycolors);
        try {
            return Color.parseColor(primaryColorList[getPrimaryColorIndex(context)]);
        } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            return Color.DKGRAY;
        }
    }

    /**
     * Reads primarydarkcolors at the index matched in primarycolors, so the two arrays must stay
     * aligned. Green is the fallback for a null activity and for an index past the end of the dark
     * list.
     */
    public static int getPrimaryDarkColor(Activity activity) {
        if (activity == null) return Color.GREEN;
        String[] primaryDarkColorList = DictionaryConfiguration.getResource().getStringArray(activity, R.array.primarydarkcolors);
        try {
            return Color.parseColor(primaryDarkColorList[getPrimaryColorIndex(activity)]);
        } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            return Color.GREEN;
        }
    }

    /**
     * Holds a parsed ARGB color, not a position. getPrimaryColorIndex recovers the position by
     * matching colors.
     */
    public static final String KEY_PRIMARY_COLOR = "key_primary_color";
    public static final String KEY_PRIMARY_COLOR_INDEX = "key_primary_color_index";

    /**
     * Reverse lookup from stored color to array position. When nothing is stored, the default is
     * the color at the index named by the defaultcolorindex string resource, which must parse as
     * an integer within the array. For example, with a stored color equal to primarycolors[3], the
     * loop returns 3.
     */
    public static int getPrimaryColorIndex(Context context) {
        if (context == null) return 0;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        final String[] primaryColorList = DictionaryConfiguration.getResource().getStringArray(context, R.array.primarycolors);
        final int primaryColor = mPrefs.getInt(KEY_PRIMARY_COLOR, Color.parseColor(
                primaryColorList[Integer.parseInt(DictionaryConfiguration.getResource().getString(context, R.string.defaultcolorindex))]));
        // Every entry is parsed on each call. If two entries parse to the same color, the first
        // match wins.
        for (int index = 0; index < primaryColorList.length; index++) {
            int color = Color.parseColor(primaryColorList[index]);
            if (color == primaryColor) return index;
        }
        // A stored color that no longer appears in the array, for example after the palette
        // changed, falls back to index 0.
        return 0;
    }


    /**
     * Returned by getRotation. These share numbers with the ORIENTATION_* constants below but mean
     * something else. For example, 1 is landscape here and automatic there, so the two sets must
     * not be mixed.
     */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 2;

    /**
     * The preference key comes from a string resource, and the value is stored as a string, as a
     * list-type preference saves it. Values other than 2 and 3 fall back to automatic. A stored
     * string that is not a number throws NumberFormatException, which this method does not catch.
     */
    public static int getScreenOrientation(Context context) {
        if (context == null) return ORIENTATION_AUTOMATIC;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        int state = Integer.parseInt(mPrefs.getString(DictionaryConfiguration.getResource().getString(
                context, R.string.key_screen_orientation),
                Integer.toString(ORIENTATION_AUTOMATIC)));
        switch (state) {
            case ORIENTATION_ALWAYS_LANDSCAPE:
                return ORIENTATION_ALWAYS_LANDSCAPE;
            case ORIENTATION_ALWAYS_PORTRAIT:
                return ORIENTATION_ALWAYS_PORTRAIT;
        }
        return ORIENTATION_AUTOMATIC;
    }

    /**
     * User orientation choices as stored in the preference. A value of 1 or any unknown value
     * means automatic.
     */
    public static final int ORIENTATION_AUTOMATIC = 1;
    public static final int ORIENTATION_ALWAYS_PORTRAIT = 2;
    public static final int ORIENTATION_ALWAYS_LANDSCAPE = 3;

    /**
     * Maps the stored font-size string to an Android text appearance: "1" to small, "2" to medium
     * and "3" to large. Any other number falls back to medium, and a non-numeric string throws
     * NumberFormatException.
     */
    public static int getTextAppearance(Context context) {
        if (context == null) return android.R.style.TextAppearance_Medium;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        int state = Integer.parseInt(mPrefs.getString(DictionaryConfiguration.getResource().getString(context, R.string.key_font_size), "2"));
        switch (state) {
            case 1:
                return android.R.style.TextAppearance_Small;
            case 2:
                return android.R.style.TextAppearance_Medium;
            case 3:
                return android.R.style.TextAppearance_Large;
        }
        return android.R.style.TextAppearance_Medium;
    }


    public static final String KEY_TRAINING_TTS_STATE = "key_training_tts_state";

    /**
     * -1 marks "no custom size saved", both for a missing key and for a null activity. Callers
     * must check for it before applying the size.
     */
    public static float getDescriptionTextSize(Activity activity) {
        if (activity == null) return -1;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(activity);
        return mPrefs.getFloat("description_text_size", -1);
    }

    /**
     * Any exception from the store is silently dropped, so a failed save leaves the previous size
     * in place.
     */
    public static void updateDescriptionTextSize(Activity activity, float newTextSize) {
        if (activity != null) {
            try {
                final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(activity);
                final SharedPreferences.Editor editor = mPrefs.edit();
                editor.putFloat("description_text_size", newTextSize);
                editor.apply();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Saves a user order for one description toolbar item. restoreOrderId removes it so that
     * getOrderId falls back to the resource default.
     */
    public static void setOrderId(Activity activity, int key, int orderId) {
        if (activity == null) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(activity);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("description_toolbar_item_order_id_" + key, orderId);
        editor.apply();
    }

    /**
     * The default order comes from an integer resource named "description_toolbar_item_order_id_"
     * plus the key, looked up by name at runtime. getIdentifier returns 0 when no resource has
     * that name, and 0 is then passed on to DictionaryConfiguration as is.
     */
    public static int getOrderId(Activity activity, int key) {
        if (activity == null) return 0;
        int id = activity.getResources().getIdentifier("description_toolbar_item_order_id_" + key, "integer", activity.getPackageName());
        int defaultOrder = DictionaryConfiguration.getResource().getInteger(activity, id);
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(activity);
        return mPrefs.getInt("description_toolbar_item_order_id_" + key, defaultOrder);
    }

    public static void restoreOrderId(Activity activity, int key) {
        if (activity == null) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(activity);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove("description_toolbar_item_order_id_" + key);
        editor.apply();
    }

    /**
     * The page order follows the same pattern as the toolbar order, with the key prefix
     * "page_order_id_", stored in the system default store.
     */
    public static void setPageOrderId(Context context, int key, int orderId) {
        if (context == null) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("page_order_id_" + key, orderId);
        editor.apply();
    }

    /**
     * The resource name is built from the page id, so each page needs an integer resource
     * "page_order_id_<id>" to have a default.
     */
    public static int getPageOrderId(Context context, int key) {
        if (context == null) return 0;
        int id = context.getResources().getIdentifier("page_order_id_" + key, "integer", context.getPackageName());
        int defaultOrder = DictionaryConfiguration.getResource().getInteger(context, id);
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        return mPrefs.getInt("page_order_id_" + key, defaultOrder);
    }

    /**
     * Read-only status from a bool resource named by key. Unlike getToolbarItemState, it has no
     * stored user override.
     */
    public static boolean getToolbarItemStatus(Activity activity, int key) {
        if (activity == null) return false;
        int id = activity.getResources().getIdentifier("description_toolbar_item_status_" + key, "bool", activity.getPackageName());
        return DictionaryConfiguration.getResource().getBoolean(activity, id);
    }

    /**
     * The user's stored state, kept in getDefaultSharedPreferences, overrides the bool resource
     * default. setToolbarItemState writes to that same store, and restoreToolbarItemState removes
     * the override.
     */
    public static boolean getToolbarItemState(Activity activity, int key) {
        if (activity == null) return false;
        int id = activity.getResources().getIdentifier("description_toolbar_item_state_" + key, "bool", activity.getPackageName());
        boolean defaultState = DictionaryConfiguration.getResource().getBoolean(activity, id);

        final SharedPreferences mPrefs = BravolorReferenceManager.getDefaultSharedPreferences(activity);
        return mPrefs.getBoolean("description_toolbar_item_state_" + key, defaultState);
    }

    public static void setToolbarItemState(Activity activity, int key, boolean value) {
        if (activity == null) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getDefaultSharedPreferences(activity);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("description_toolbar_item_state_" + key, value);
        editor.apply();
    }

    /**
     * The tooltip-shown flag lives in the system default store, not the default store used by the
     * item state. The two cannot be read with each other's getters.
     */
    public static boolean getToolbarItemTooltipShowedState(Activity activity, int key) {
        if (activity == null) return false;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(activity);
        return mPrefs.getBoolean("description_toolbar_item_tooltip_showed_status_" + key, false);
    }

    public static void setToolbarItemTooltipShowedState(Activity activity, int key, boolean value) {
        if (activity == null) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(activity);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("description_toolbar_item_tooltip_showed_status_" + key, value);
        editor.apply();
    }

    public static void restoreToolbarItemState(Activity activity, int key) {
        if (activity == null) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getDefaultSharedPreferences(activity);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove("description_toolbar_item_state_" + key);
        editor.apply();
    }

    /**
     * Uses its own preference file, "shared_date", separate from every other store in this class.
     */
    public static void setSharedDataChanged(Activity activity, boolean isChanged) {
        if (activity != null) {
            final SharedPreferences mPrefs = activity.getSharedPreferences("shared_date", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("is_changed", isChanged);
            editor.apply();
        }
    }

    /**
     * Reports true when nothing was ever saved or the activity is null, so a fresh install treats
     * shared data as changed.
     */
    public static boolean isSharedDataChanged(Activity activity) {
        if (activity == null) return true;
        final SharedPreferences mPrefs = activity.getSharedPreferences("shared_date", Context.MODE_PRIVATE);
        return mPrefs.getBoolean("is_changed", true);
    }

    public static boolean isAppRestored(Activity activity) {
        if (activity == null) return false;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(activity);
        return mPrefs.getBoolean("app_restored", false);
    }

    public static void setAppRestored(Activity activity, boolean isRestored) {
        if (activity != null) {
            final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(activity);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("app_restored", isRestored);
            editor.apply();
        }
    }

    /**
     * Reads the flag written by setActivityRecreate. Nothing here clears it automatically, so the
     * caller resets it after acting on it.
     */
    public static boolean recreateActivity(Activity activity) {
        if (activity == null) return false;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(activity);
        return mPrefs.getBoolean("recreate_activity", false);
    }

    public static void setActivityRecreate(Activity activity, boolean isRecreated) {

        if (activity != null) {
            final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(activity);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("recreate_activity", isRecreated);
            editor.apply();
        }

    }

    /**
     * Content-update flags consumed by isNeedContentUpdate. Each is set by code outside this class
     * and cleared on the first read.
     */
    public static final String KEY_UPDATE_BOOKMARK_CONTENT = "key_up_book";
    public static final String KEY_UPDATE_BOOKMARK_ITEM_CONTENT = "key_up_book_itm";
    public static final String KEY_UPDATE_HISTORY_CONTENT = "key_up_his";
    public static final String KEY_UPDATE_NOTE_CONTENT = "key_up_note";
    public static final String KEY_UPDATE_FAVORITE_CONTENT = "key_up_fav";

    /**
     * Read-and-clear. The current flag is returned and false is written back at once, so only the
     * first caller after a flag is set sees true. apply() updates memory immediately, so a second
     * call in the same frame already gets false.
     */
    public static boolean isNeedContentUpdate(Activity activity, String type) {
        if (activity == null) return false;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(activity);
        boolean result = mPrefs.getBoolean(type, false);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(type, false);
        editor.apply();
        return result;
    }

    public static final String KEY_BOOKMARK_SORT_COLUMN_STATE = "last_bookmark_sort_column";
    public static final String KEY_BOOKMARK_SORT_TYPE_STATE = "last_bookmark_sort_type";

    public static final String KEY_HISTORY_SORT_COLUMN_STATE = "last_history_sort_column";
    public static final String KEY_HISTORY_SORT_TYPE_STATE = "last_history_sort_type";

    public static final String KEY_FAVORITE_SORT_COLUMN_STATE = "last_favorite_sort_column";
    public static final String KEY_FAVORITE_SORT_TYPE_STATE = "last_favorite_sort_type";

    public static final String KEY_NOTE_SORT_COLUMN_STATE = "last_note_sort_column";
    public static final String KEY_NOTE_SORT_TYPE_STATE = "last_note_sort_type";


    public static final String KEY_FLASHCARD_ORDER_TOP_DOWN = "last_flashcard_order_top_down";
    public static final String KEY_FLASHCARD_ORDER_RANDOM = "last_flashcard_order_random";
    public static final String KEY_FLASHCARD_ORDER_ALPHABETICALLY = "last_flashcard_order_alphabetically";
    public static final String KEY_FLASHCARD_COUNT = "last_flashcard_count";
    public static final String KEY_FLASHCARD_HISTORY_TYPE = "last_flashcard_history_type";
    public static final String KEY_FLASHCARD_LANGUAGE = "last_flashcard_language";
    public static final String KEY_FLASHCARD_SHOW_FIRST_TITLE = "last_flashcard_show_first_title_value";
    public static final String KEY_FLASHCARD_SHOW_FIRST_DESCRIPTION = "last_flashcard_show_first_description_value";


    /**
     * Values stored by setPrimaryLanguageType. A missing key or null context reads as
     * PRIMARY_LANGUAGE_BOTH.
     */
    public static final int PRIMARY_LANGUAGE_FIRST = 0;
    public static final int PRIMARY_LANGUAGE_SECOND = 1;
    public static final int PRIMARY_LANGUAGE_BOTH = 2;

    public static int getPrimaryLanguageType(Context context) {
        if (context == null) return PRIMARY_LANGUAGE_BOTH;
        final SharedPreferences mPrefs = BravolorReferenceManager.getDefaultSharedPreferences(context);
        return mPrefs.getInt("primary_language", PRIMARY_LANGUAGE_BOTH);
    }

    public static void setPrimaryLanguageType(Context context, int type) {
        if (context != null) {
            final SharedPreferences mPrefs = BravolorReferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("primary_language", type);
            editor.apply();
        }
    }

    /**
     * The key string "special_character_begining" has to stay spelled exactly as it is to match
     * existing cache lookups.
     */
    public static String getSpecialCharacterBeginning(Context context) {
        return get(context, "special_character_begining", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(context, R.string.special_character_begining));
    }

    public static String getSpecialCharacter(Context context) {
        return get(context, "special_character", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(context, R.string.special_character));
    }

    /**
     * A new Locale is built on every call, but only the language string is cached. With no context
     * and an empty cache the result is Locale("en").
     */
    public static Locale getLocale(Context context) {
        String localString = get(context, "locale", "en", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(context, R.string.local_lang));
        return new Locale(localString);
    }

    /**
     * Separate lazy cache for the character replacement table. It is cleared by reset() but not by
     * resetRecentSearchesStatus().
     */
    private static Map<Character, Character> replacerMaps = null;

    /**
     * Builds the table once from the replacer_maps string array and returns the same mutable map
     * afterwards. A null context returns a fresh empty map and leaves the cache unset.
     */
    public static Map<Character, Character> getReplacerMaps(Context context) {
        if (context == null) return new HashMap<>();
        if (replacerMaps == null) {
            replacerMaps = new HashMap<>();
            String[] maps = DictionaryConfiguration.getResource().getStringArray(context, R.array.replacer_maps);
            // Only positions 0 and 2 of each entry are read, so an entry such as "a-b" maps 'a' to
            // 'b' and the middle character is ignored. Entries shorter than three characters throw
            // StringIndexOutOfBoundsException. A repeated source character keeps the last mapping.
            for (String replacer : maps) replacerMaps.put(replacer.charAt(0), replacer.charAt(2));
        }
        return replacerMaps;
    }


    /**
     * Flag recording that the night mode setting changed, separate from the night mode value
     * itself, which is stored under a key from a string resource.
     */
    private static final String KEY_NIGHT_MODE = "key_night_mode_changed";

    public static boolean isNightModeChanged(Context context) {
        if (context == null) return false;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        return mPrefs.getBoolean(KEY_NIGHT_MODE, false);
    }

    public static void setNightModeChanged(boolean isChanged, Context context) {
        if (context != null) {
            final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean(KEY_NIGHT_MODE, isChanged);
            editor.apply();
        }
    }

    /**
     * The key comes from the key_night_mode string resource, so it matches the settings screen
     * entry that uses that resource.
     */
    public static void setNightModeEnabled(Boolean state, Context context) {
        if (context != null) {
            final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean(context.getString(R.string.key_night_mode), state);
            editor.apply();
        }
    }

    /**
     * Returns true for a null context but false for a missing key, so the fallback depends on
     * whether a context is available.
     */
    public static boolean isNightModeEnabled(Context context) {
        if (context == null) return true;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        return mPrefs.getBoolean(context.getString(R.string.key_night_mode), false);
    }

    /**
     * Enabled by default. The resource-defined key is read from the system default store.
     */
    public static boolean isWordOfTheDayEnabled(Context context) {
        if (context == null) return true;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        return mPrefs.getBoolean(context.getString(R.string.key_word_of_the_day), true);
    }

    /**
     * When the user has not set the option, the default comes from a bool resource rather than a
     * constant, so products can differ.
     */
    public static boolean isSearchInClipboardEnabled(Context context) {
        if (context == null) return true;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        return mPrefs.getBoolean(context.getString(R.string.key_search_in_clipboard), DictionaryConfiguration.getResource().getBoolean(context, R.bool.preference_search_in_clipboard_default_value));
    }

    public static boolean showPagesInNavigationMenu(Context context) {
        if (context == null) return true;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        return mPrefs.getBoolean(context.getString(R.string.key_show_pages_on_navbar), DictionaryConfiguration.getResource().getBoolean(context, R.bool.preference_show_page_in_navigation_menu_default_value));
    }


    /**
     * Same pattern as the other toggles: a key from a string resource and a default from a bool
     * resource.
     */
    public static boolean showTab(Context context) {
        if (context == null) return true;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        return mPrefs.getBoolean(context.getString(R.string.key_show_tab), DictionaryConfiguration.getResource().getBoolean(context, R.bool.preference_show_tab_default_value));
    }

    /**
     * One order type per bookmark list id, stored under "ORDER_TYPE_<id>" in the default store and
     * read as 0 when missing.
     */
    public static int getBookmarkOrderType(int id, Context context) {
        if (context == null) return 0;
        final SharedPreferences mPrefs = BravolorReferenceManager.getDefaultSharedPreferences(context);
        return mPrefs.getInt("ORDER_TYPE_" + id, 0);
    }

    public static void setBookmarkOrderType(int id, int orderType, Context context) {
        if (context != null) {
            final SharedPreferences mPrefs = BravolorReferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("ORDER_TYPE_" + id, orderType);
            editor.apply();
        }
    }


    /**
     * setDisplayConfirmationDialogEnable writes the same resource-named key in the same store.
     */
    public static boolean isDisplayConfirmationDialogEnabled(Context context) {
        if (context == null) return true;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        return mPrefs.getBoolean(context.getString(R.string.key_confirmation_dialog), DictionaryConfiguration.getResource().getBoolean(context, R.bool.preference_confirmation_dialog_default_value));
    }

    public static boolean isQuickSearchEnabled(Context context) {
        if (context == null) return true;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        return mPrefs.getBoolean(context.getString(R.string.key_quick_search), true);
    }

    public static boolean isQuickAddEnabled(Context context) {
        if (context == null) return true;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        return mPrefs.getBoolean(context.getString(R.string.key_quick_add), true);
    }

    public static void setDisplayConfirmationDialogEnable(boolean showDialogWithConfirmation, Context context) {
        if (context != null) {
            final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean(context.getString(R.string.key_confirmation_dialog), showDialogWithConfirmation);
            editor.apply();
        }
    }

    private static final String KEY_LAST_FAVORITE_POSITION = "favorite_list_first_visible_position";
    private static final String KEY_LAST_FAVORITE_STARTOFFSET = "favorite_list_startoffset";

    /**
     * The array must hold exactly position and offset. Any other length is ignored without
     * writing, and a null array throws NullPointerException.
     */
    public static void saveFavoriteListPosition(Context context, int[] positionAndScrollOffset) {
        if (context == null) return;
        if (positionAndScrollOffset.length != 2) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(KEY_LAST_FAVORITE_POSITION, positionAndScrollOffset[0]);
        editor.putInt(KEY_LAST_FAVORITE_STARTOFFSET, positionAndScrollOffset[1]);
        editor.apply();
    }

    /**
     * Returns null for "nothing saved", for a null context and for any negative value. For
     * example, a stored pair {12, -1} yields null rather than a half-valid position.
     */
    public static int[] getFavoriteListPosition(Context context) {
        int[] positionAndScrollOffset = new int[]{-1, -1};
        if (context == null) return null;
        final SharedPreferences mPrefs = BravolorReferenceManager.getDefaultSharedPreferences(context);
        positionAndScrollOffset[0] = mPrefs.getInt(KEY_LAST_FAVORITE_POSITION, -1);
        positionAndScrollOffset[1] = mPrefs.getInt(KEY_LAST_FAVORITE_STARTOFFSET, -1);
        if (positionAndScrollOffset[0] < 0 || positionAndScrollOffset[1] < 0) return null;
        return positionAndScrollOffset;
    }

    /**
     * Both keys are removed together, so the next getFavoriteListPosition returns null.
     */
    public static void clearFavoriteListPosition(Context context) {
        if (context == null) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(KEY_LAST_FAVORITE_POSITION);
        editor.remove(KEY_LAST_FAVORITE_STARTOFFSET);
        editor.apply();
    }

    /**
     * The export counter lives in the temporary system store, apart from the other counters here.
     */
    public static int getExportVersion(Context context) {
        if (context == null) return 0;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferencesTemporary(context);
        return mPrefs.getInt("export_ver", 0);
    }

    public static void setExportVersion(Context context, int version) {
        if (context != null) {
            final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferencesTemporary(context);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("export_ver", version);
            editor.apply();
        }
    }

    /**
     * Read, increment, write, then return the new value. A stored 4 becomes 5, and the first call
     * after install returns 1. A null context returns 0 without writing.
     */
    public static int increaseExportVersion(Context context) {
        if (context == null) return 0;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferencesTemporary(context);
        int count = mPrefs.getInt("export_ver", 0);
        count++;
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("export_ver", count);
        editor.apply();
        return count;
    }

    /**
     * Counts interstitial requests under "i_c" in the system default store.
     * resetInterstitialRequestCount writes 0 back to that key.
     */
    public static void updateInterstitialRequestCount(Context context) {
        if (context == null) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        int count = mPrefs.getInt("i_c", 0);
        count++;
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("i_c", count);
        editor.apply();
    }

    public static void resetInterstitialRequestCount(Context context) {
        if (context == null) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("i_c", 0);
        editor.apply();
    }

    public static int getInterstitialRequestCount(Context context) {
        if (context == null) return 0;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        return mPrefs.getInt("i_c", 0);
    }

    /**
     * Fixed thresholds: every 10 requests, and 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private static final int showCountInterval = 10;
    private static final long showTimeInterval = 5 * 60 * 1000;

    /**
     * The context is ignored and the constant is always returned. The parameter only keeps the
     * signature in line with the other getters.
     */
    public static int getInterstitialShowCountInterval(Context context) {
        return showCountInterval;
    }

    public static long getInterstitialShowTimeInterval(Context context) {
        return showTimeInterval;
    }

    /**
     * A stored 0 means no time was ever recorded. In that case the current time is written first,
     * so the first call returns roughly now rather than 0. A null context also returns the current
     * time.
     */
    public static long getInterstitialLastShowedTime(Context context) {
        if (context == null) return System.currentTimeMillis();
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        // apply() updates the in-memory value at once, so the getLong on the next line sees the
        // time just written.
        if (mPrefs.getLong("i_t", 0) == 0) updateInterstitialRequestLastTime(context);
        return mPrefs.getLong("i_t", System.currentTimeMillis());
    }

    /**
     * Writes the current wall-clock time in milliseconds under "i_t".
     */
    public static void updateInterstitialRequestLastTime(Context context) {
        if (context == null) return;
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong("i_t", System.currentTimeMillis());
        editor.apply();
    }

    public static final String BACKUP_FILE_EXT = ".backup";
    /**
     * Relative path built with the platform separator, giving "bravolor/backup" on Android.
     */
    public static final String BACKUP_FILE = "bravolor" + File.separator + "backup";
    /**
     * Preference key for the path of the last backup, not a path itself.
     */
    public static final String LAST_BACKUP_FILE_PATH = "last_backup_file_path";

    /**
     * Sentinel returned by getLastBookmarkSource and getLastCategorySource when nothing is stored
     * or no context is given.
     */
    public static final int UNDEFINED = -1;

    public static int PAGE_SEARCH_INDEX = 0;

    public static int SMART_SEARCH_MIN_SEARCH_WORD_LENGHT = 3;

    /**
     * Each column uses a pair of values, descending even and ascending odd. For example, name
     * sorting is 2 descending and 3 ascending.
     */
    public static final int SORT_BY_DATE_DESC = 0;
    public static final int SORT_BY_DATE_ASC = 1;
    public static final int SORT_BY_NAME_DESC = 2;
    public static final int SORT_BY_NAME_ASC = 3;
    public static final int SORT_BY_COUNT_DESC = 4;
    public static final int SORT_BY_COUNT_ASC = 5;

    /**
     * The visible tab set is stored as a string set in the database preference file, not in the
     * page-visibility keys read by getPageVisibility.
     */
    public static void setTabPagesVisibility(Context context, Set<String> set) {
        if (context != null) {
            final SharedPreferences mPrefs = context.getSharedPreferences(SHARED_PREFERENCES_DATABASE, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putStringSet("tab_pages_visibility", set);
            editor.apply();
            resetTabMenusConfiguration();
        }
    }

    private static void resetTabMenusConfiguration() {

    }

    /**
     * isDatabaseCopied reads this same "is_configured" flag, and both use the database preference
     * file.
     */
    public static void setDatabaseConfigured(Context context, boolean isConfigured) {
        if (context != null) {
            final SharedPreferences mPrefs = context.getSharedPreferences(SHARED_PREFERENCES_DATABASE, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("is_configured", isConfigured);
            editor.apply();
        }
    }

    public static boolean isDatabaseCopied(Context context) {
        if (context == null) return false;
        final SharedPreferences mPrefs = context.getSharedPreferences(SHARED_PREFERENCES_DATABASE, Context.MODE_PRIVATE);
        return mPrefs.getBoolean("is_configured", false);
    }


    /**
     * Maps display rotation to the SCREEN_ORIENTATION_* values: 0 and 180 degrees to portrait, 90
     * and 270 to landscape. Any failure to reach the window service or display is reported to
     * Crashlytics, and portrait is returned.
     */
    public static int getRotation(Context context) {
        if (context == null) return SCREEN_ORIENTATION_PORTRAIT;
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int rotation = windowManager.getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    return SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_90:
                    return SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_180:
                    return SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_270:
                    return SCREEN_ORIENTATION_LANDSCAPE;
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        return SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Layout variant chosen by the app_type integer resource in getAppType.
     */
    public static enum AppType {
        Separated, Single, Compact;
    }

    /**
     * Cached derived flag. The alphabet shows only when category mode is off and the show_alphabet
     * resource is true.
     */
    public static boolean showAlphabet(Context context) {
        return get(context, "show_alphabet", false, Boolean.class, (ctx) ->
                !isCategoryModeEnabled(context) &&
                        DictionaryConfiguration.getResource().getBoolean(context, R.bool.show_alphabet));
    }

    /**
     * Detects a test run by probing for the test library class on the classpath. The probe runs
     * once under the class lock, and its result stays fixed for the process, because reset() does
     * not clear it.
     */
    public static boolean isRunningTest() {
        synchronized (Configuration.class) {
            if (isRunningTest == null) {
                boolean istest;
                try {
                    Class.forName("androidx.test.espresso.Espresso");
                    istest = true;
                } catch (ClassNotFoundException e) {
                    istest = false;
                }
                isRunningTest = new AtomicBoolean(istest);
            }
            return isRunningTest.get();
        }
    }

    /**
     * Null until the first isRunningTest call. It is read and written only inside the synchronized
     * block.
     */
    private static AtomicBoolean isRunningTest;

    public static final String KEY_QUIZ_AUTO_NEXT_QUESTION_STATE = "key_quiz_auto_next_question_state";

    /**
     * Separate cache from configurationMap for the combined result of showRecentSearches. Null
     * means "not computed yet".
     */
    private static Boolean showRecentSearches = null;

    /**
     * Recent searches show only when support is on, category mode is off and the user setting,
     * defaulting to a bool resource, is true. The result is cached, so a changed user setting has
     * no effect until resetRecentSearchesStatus() or reset() clears the cache. A null context with
     * nothing cached returns false and caches nothing.
     */
    public static boolean showRecentSearches(Context context) {
        if (showRecentSearches != null) return showRecentSearches;
        if (context == null) return false;
        boolean show = isSupportRecentSearches(context);
        final SharedPreferences mPrefs = BravolorReferenceManager.getSystemDefaultSharedPreferences(context);
        show = show && !isCategoryModeEnabled(context) &&
                mPrefs.getBoolean(context.getString(R.string.key_recent_searches), DictionaryConfiguration.getResource().getBoolean(context, R.bool.preference_recent_searches_default_value));
        // The assignment caches and returns the result in one step.
        return showRecentSearches = show;
    }

    /**
     * Clears both layers that feed showRecentSearches: its own field and the cached support flag.
     * The next call then reads resources and preferences again.
     */
    public static void resetRecentSearchesStatus() {
        showRecentSearches = null;
        configurationMap.remove("show_recent_searches");
    }

    /**
     * Cached under "show_recent_searches". That is the key resetRecentSearchesStatus removes, so
     * the two must stay in sync.
     */
    public static boolean isSupportRecentSearches(Context context) {
        Boolean isSupport = get(context, "show_recent_searches", false, Boolean.class, (ctx) ->
                !isCategoryModeEnabled(context) &&
                        DictionaryConfiguration.getResource().getBoolean(context, R.bool.show_recent_searches));
        return isSupport;
    }


    /**
     * Clears the resource cache, the replacer table and the recent-searches result. The
     * 24-hour-format, test-run and last-color fields keep their values.
     */
    public static void reset() {
        configurationMap.clear();
        replacerMaps = null;
        showRecentSearches = null;
    }

    private static AppType appType = null;

    /**
     * Maps the app_type integer resource: 1 to Single, 2 to Compact and anything else to
     * Separated. It reads Resources directly instead of DictionaryConfiguration. A null context
     * before caching yields Separated.
     */
    public static AppType getAppType(Context context) {
        return get(context, "app_type", AppType.Separated, AppType.class, (ctx) -> {
            int type = ctx.getResources().getInteger(R.integer.app_type);
            if (type == 1) return AppType.Single;
            else if (type == 2) return AppType.Compact;
            else return AppType.Separated;
        });
    }


    /**
     * Defaults to true when no context is available and nothing is cached.
     */
    public static boolean isUsingCompressing(Context context) {
        return get(context, "compressor_support", true, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(context, R.bool.compressor_support));
    }


    public static String getFacebookSupportPageId(Context context) {
        return get(context, "facebook_page_id", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(context, R.string.facebook_page_id));
    }

    public static String getVKSupportPageId(Context context) {
        return get(context, "vk_page_id", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(context, R.string.vk_page_id));
    }

    public static boolean isAddedWriteExternalStoragePermission(Context context) {
        return get(context, "added_write_external_storage_permission", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(context, R.bool.added_write_external_storage_permission));
    }


    public static final int ASYSN_HISTORY_ITEMS_LIMIT = 100;
    public static final int ASYSN_HISTORY_ITEMS_PER_QUERY = 100;
    public static final int ASYSN_SEARCH_ITEMS_LIMIT = 100;
    public static final int ASYSN_SEARCH_ITEMS_PER_QUERY = 100;
    public static final int ASYSN_FAVORITE_ITEMS_LIMIT = 100;
    public static final int ASYSN_FAVORITE_ITEMS_PER_QUERY = 100;
    public static final int ASYSN_NOTE_ITEMS_LIMIT = 100;
    public static final int ASYSN_NOTE_ITEMS_PER_QUERY = 100;

    /**
     * The language list and the title and country arrays are cached by reference and shared by all
     * callers, so their elements must not be changed.
     */
    public static String[] getUIAvailableLanguagesList(Context context) {
        return get(context, "ui_available_languages_list", new String[]{}, String[].class, (ctx) ->
                DictionaryConfiguration.getResource().getStringArray(context, R.array.available_languages_list));
    }

    public static String[] getUILanguageTitles(Context context) {
        return get(context, "ui_language_titles", new String[]{}, String[].class, (ctx) ->
                DictionaryConfiguration.getResource().getStringArray(context, R.array.language_titles));
    }

    public static boolean showWhatsNewDialogOnInstallStartup(Context context) {
        return get(context, "show_whatsnew_dialog_on_startup", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(context, R.bool.show_whatsnew_dialog_on_startup));
    }

    public static boolean showWhatsNewDialogOnUpdateStartup(Context context) {
        return get(context, "show_whatsnew_dialog_on_startup_update", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(context, R.bool.show_whatsnew_dialog_on_startup_update));
    }

    /**
     * Chooses one of 15 numbered theme variants, indexes 0 to 14, by the primary color index.
     * getPrimaryColorIndex handles a null activity itself by returning 0, but the null check right
     * after returns the base light theme in that case.
     */
    public static int getThemeResId(Activity activity, boolean isDark) {
        int primaryColorIndex = getPrimaryColorIndex(activity);
        if (activity == null) return R.style.AppTheme;
        if (isDark) {
            int[] darkThemes = new int[]{
                    R.style.AppThemeDark_0,
                    R.style.AppThemeDark_1,
                    R.style.AppThemeDark_2,
                    R.style.AppThemeDark_3,
                    R.style.AppThemeDark_4,
                    R.style.AppThemeDark_5,
                    R.style.AppThemeDark_6,
                    R.style.AppThemeDark_7,
                    R.style.AppThemeDark_8,
                    R.style.AppThemeDark_9,
                    R.style.AppThemeDark_10,
                    R.style.AppThemeDark_11,
                    R.style.AppThemeDark_12,
                    R.style.AppThemeDark_13,
                    R.style.AppThemeDark_14
            };
            // A color index past the 15 variants, possible with a longer palette, falls back to
            // the plain dark theme.
            if (primaryColorIndex < 0 || primaryColorIndex >= darkThemes.length)
                return R.style.AppThemeDark;
            return darkThemes[primaryColorIndex];
        } else {
            int[] lightThemes = new int[]{
                    R.style.AppTheme_0,
                    R.style.AppTheme_1,
                    R.style.AppTheme_2,
                    R.style.AppTheme_3,
                    R.style.AppTheme_4,
                    R.style.AppTheme_5,
                    R.style.AppTheme_6,
                    R.style.AppTheme_7,
                    R.style.AppTheme_8,
                    R.style.AppTheme_9,
                    R.style.AppTheme_10,
                    R.style.AppTheme_11,
                    R.style.AppTheme_12,
                    R.style.AppTheme_13,
                    R.style.AppTheme_14
            };
            // A light index outside 0 to 14 falls back to the plain light theme.
            if (primaryColorIndex < 0 || primaryColorIndex >= lightThemes.length) return R.style.AppTheme;
            return lightThemes[primaryColorIndex];
        }
    }

    /**
     * The activity must be non-null, because setTheme is called on it directly. The task
     * description is then built from the app name and the colorPrimary attribute, with a null
     * icon.
     */
    public static void setTheme(boolean isDark, Activity activity) {
        int themeRes = getThemeResId(activity, isDark);
        activity.setTheme(themeRes);
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(activity.getString(R.string.app_name), null, Helper.getColorFromAttr(activity, R.attr.colorPrimary));
        activity.setTaskDescription(taskDescription);
    }

    /**
     * Free space in bytes on the data partition, measured through StatFs on the data directory.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBytes();
    }

    public static String[] getUILanguageCountry(Context context) {
        return get(context, "ui_language_country", new String[]{}, String[].class, (ctx) ->
                DictionaryConfiguration.getResource().getStringArray(context, R.array.language_country));
    }

    /**
     * Takes the language part of the first locale and upper-cases it. For example, "en-GB" gives
     * "EN". A locale with neither "_" nor "-" gives an empty string, which is cached.
     */
    public static String getFirstLanguageShortTitle(Context context) {
        return get(context, "first_language_short_title", "", String.class, (ctx) -> {
            String locale = getFirstLanguageLocale(context);
            String lang = locale.contains("_") ? locale.split("_")[0] : locale.contains("-") ? locale.split("-")[0] : "";
            return lang.toUpperCase();
        });
    }

    public static String getSecondLanguageShortTitle(Context context) {
        return get(context, "second_language_short_title", "", String.class, (ctx) -> {
            String locale = getSecondLanguageLocale(context);
            String lang = locale.contains("_") ? locale.split("_")[0] : locale.contains("-") ? locale.split("-")[0] : "";
            return lang.toUpperCase();
        });
    }


    public static String getToolbarLangTypeShortName1(Context context) {
        return getFirstLanguageShortTitle(context);
    }

    public static String getToolbarLangTypeShortName2(Context context) {
        return getSecondLanguageShortTitle(context);
    }

    /**
     * Cached display name of the first language, built by getLanguageTitle. It is not refreshed
     * when the UI language changes until reset().
     */
    public static String getFirstLanguageTitle(Context context) {
        return get(context, "first_language_title", "", String.class, (ctx) -> {
            String locale = getFirstLanguageLocale(context);
            return getLanguageTitle(context, locale);
        });
    }
    /**
     * Not cached. It creates a Locale from the language part and asks for its name in the app's
     * current locale, then capitalises the first letter. For example, "de-DE" in an English UI
     * gives "German". A name of one character is left as is, and a locale without a separator
     * gives the empty-language name.
     */
    public static String getLanguageTitle(Context context,String locale){
        String lang = locale.contains("_") ? locale.split("_")[0] : locale.contains("-") ? locale.split("-")[0] : "";
        Locale l = new Locale(lang);
        String titel = l.getDisplayLanguage(LanguageManager.getCurrentLocale(context));
        if (titel.length() > 1) {
            titel = titel.substring(0, 1).toUpperCase() + titel.substring(1);
        }
        return titel;
    }

    public static String getSecondLanguageTitle(Context context) {
        return get(context, "second_language_title", "", String.class, (ctx) -> {
            String locale = getSecondLanguageLocale(context);
            return getLanguageTitle(context,locale);
        });
    }

    /**
     * Takes the part after the separator and lower-cases it. For example, "en_US" gives "us". A
     * locale without a separator gives "". A locale ending in the separator makes split return one
     * element, so the index fails; get() then returns "" without caching.
     */
    public static String getFirstLanguageCountryCode(Context context) {
        return get(context, "first_language_country_code", "", String.class, (ctx) -> {
            String locale = getFirstLanguageLocale(context);
            String lang = locale.contains("_") ? locale.split("_")[1] : locale.contains("-") ? locale.split("-")[1] : "";
            return lang.toLowerCase(Locale.ENGLISH);
        });
    }

    public static String getSecondLanguageCountryCode(Context context) {
        return get(context, "second_language_country_code", "", String.class, (ctx) -> {
            String locale = getSecondLanguageLocale(context);
            String lang = locale.contains("_") ? locale.split("_")[1] : locale.contains("-") ? locale.split("-")[1] : "";
            return lang.toLowerCase(Locale.ENGLISH);
        });
    }

    /**
     * Language part only, without case change. For example, "en-GB" gives "en".
     * getKeyboardCharacters uses it to build a resource name.
     */
    public static String getFirstLanguageCode(Context context) {
        return get(context, "first_language_code", "", String.class, (ctx) -> {
            String locale = getFirstLanguageLocale(context);
            return locale.contains("_") ? locale.split("_")[0] : locale.contains("-") ? locale.split("-")[0] : "";
        });
    }


    public static String getSecondLanguageCode(Context context) {
        return get(context, "second_language_code", "", String.class, (ctx) -> {
            String locale = getSecondLanguageLocale(context);
            return locale.contains("_") ? locale.split("_")[0] : locale.contains("-") ? locale.split("-")[0] : "";
        });
    }

    public static String getDeveloperContactEmail(Context context) {
        return get(context, "contact_developer_email", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(context, R.string.contact_developer_email));
    }


    /**
     * Returned as the raw string. getPrimaryColorIndex parses the same resource as an integer when
     * no color is stored.
     */
    public static String getDefaultColorIndex(Context context) {
        return get(context, "defaultColorIndex", "0", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.defaultcolorindex));
    }

    public static String getReplacerJsonData(Context context) {
        return get(context, "replacer_json", "", String.class, (ctx) ->
                DictionaryConfiguration.getResource().getString(ctx, R.string.replacer_json));
    }

    /**
     * The saved start page is used only while that page is visible. Otherwise the resource default
     * is returned, without checking the default's own visibility. A null context gives the search
     * page.
     */
    public static int getDefaultStartPage(Context context) {
        if (context == null) return SEARCH_PAGE_ID;
        int defaultStartPage = DictionaryConfiguration.getResource().getInteger(context, R.integer.default_start_page_id);
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        int startPage = preferences.getInt("default_start_page", defaultStartPage);
        if (!getPageVisibility(context, startPage)) return defaultStartPage;
        return startPage;
    }

    /**
     * Stored in the filter preference file. getDefaultStartPage validates it against page
     * visibility on every read.
     */
    public static void setDefaultStartPage(Context context, int pageId) {
        if (context == null) return;
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("default_start_page", pageId);
        editor.apply();
    }

    public static Boolean isShowAdditionalTitle(Context context) {
        return get(context, "settings_show_additional_title", false, Boolean.class, (ctx) ->
                DictionaryConfiguration.getResource().getBoolean(context, R.bool.settings_show_additional_title));
    }

    /**
     * Alphabet arrays for the first, second and both languages are cached separately under their
     * own keys.
     */
    public static String[] getAlphaList(Context context) {
        return get(context, "alpha_list", new String[]{}, String[].class, (ctx) ->
                DictionaryConfiguration.getResource().getStringArray(context, R.array.alpha_list));
    }

    public static String[] getAlphaListSecondLang(Context context) {
        return get(context, "alpha_list_second_lang", new String[]{}, String[].class, (ctx) ->
                DictionaryConfiguration.getResource().getStringArray(context, R.array.alpha_list_second_lang));
    }

    public static String[] getAlphaListBothLang(Context context) {
        return get(context, "alpha_list_both_lang", new String[]{}, String[].class, (ctx) ->
                DictionaryConfiguration.getResource().getStringArray(context, R.array.alpha_list_both_lang));
    }


    /**
     * Stores the enum constant's name. The activity must be non-null, and speed must be non-null
     * too, because toString() is called on it.
     */
    public static void saveTtsSpeed(Activity activity, DialogTextToSpeech.Speed speed) {
        if (activity == null) return;
        final SharedPreferences preferences = activity.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("tts_dialog_speed", speed.toString());
        editor.apply();
    }

    /**
     * Restores the speed with Speed.valueOf. A stored name that no longer matches a constant
     * throws IllegalArgumentException. A missing key or null context gives NORMAL.
     */
    public static DialogTextToSpeech.Speed getTtsSpeed(Context context) {
        if (context == null) return DialogTextToSpeech.Speed.NORMAL;
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return DialogTextToSpeech.Speed.valueOf(preferences.getString("tts_dialog_speed", DialogTextToSpeech.Speed.NORMAL.toString()));
    }

    /**
     * Radio choice 1 selects the second language and any other value the first. The resource name
     * is "keyboard_" plus that language code, and an empty lookup result falls back to
     * keyboard_en.
     */
    public static String getKeyboardCharacters(Activity activity, int selectedRadioButton) {
        String locale = Helper.getStringResourceByName(activity, "keyboard_" + ((selectedRadioButton == 1) ? Configuration.getSecondLanguageCode(activity) : Configuration.getFirstLanguageCode(activity)));
        if (locale.isEmpty()) locale = activity.getString(R.string.keyboard_en);
        return locale;
    }

    /**
     * Joins the keyboard string with its lower-case form in the chosen language, then removes "|",
     * "+" and "-". For example, "AB|C" becomes "AB|Cab|c" and then "ABCabc".
     */
    public static String getCharacters(Activity activity, int selectedRadioButton) {
        Log.v("salam", "salam: getCharacters: 1");
        String locale = (selectedRadioButton == 1) ? Configuration.getSecondLanguageCode(activity) : Configuration.getFirstLanguageCode(activity);
        String originalCharacters = getKeyboardCharacters(activity, selectedRadioButton);
        String newCharacters = (originalCharacters + originalCharacters.toLowerCase(new Locale(locale))).replace("|", "").replace("+", "").replace("-", "");
        return newCharacters;
    }

    /**
     * Keyboard and history panel open states are stored as booleans in the filter preference file
     * and read as false when missing.
     */
    public static void setKeyboardStatus(Context context, boolean isOpen) {
        if (context == null) return;
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("keyboard_status", isOpen);
        editor.apply();
    }

    public static boolean getKeyboardStatus(Context context) {
        if (context == null) return false;
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean("keyboard_status", false);
    }

    public static boolean getHistoryStatus(Context context) {
        if (context == null) return false;
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean("history_status", false);
    }

    public static void setHistoryStatus(Context context, boolean isOpen) {
        if (context == null) return;
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("history_status", isOpen);
        editor.apply();
    }

    /**
     * The last description, bookmark and category sources are stored in the default store. A
     * description reads as 1 when missing, and the other two read as UNDEFINED.
     */
    public static void setLastDescriptionSource(Context context, int source) {
        if (context == null) return;
        final SharedPreferences preferences = BravolorReferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("last_description_source", source);
        editor.apply();
    }

    public static int getLastDescriptionSource(Context context) {
        if (context == null) return 1;
        return BravolorReferenceManager.getDefaultSharedPreferences(context).getInt("last_description_source", 1);
    }

    public static void setLastBookmarkSource(Context context, int source) {
        if (context == null) return;
        final SharedPreferences preferences = BravolorReferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("last_bookmark_source", source);
        editor.apply();
    }

    public static int getLastBookmarkSource(Context context) {
        if (context == null) return UNDEFINED;
        return BravolorReferenceManager.getDefaultSharedPreferences(context).getInt("last_bookmark_source", UNDEFINED);
    }

    public static void setLastCategorySource(Context context, int source) {
        if (context == null) return;
        final SharedPreferences preferences = BravolorReferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("last_category_source", source);
        editor.apply();
    }

    public static int getLastCategorySource(Context context) {
        if (context == null) return UNDEFINED;
        return BravolorReferenceManager.getDefaultSharedPreferences(context).getInt("last_category_source", UNDEFINED);
    }

    /**
     * A missing keyword or null context reads as an empty string, never null.
     */
    public static void setLastSearchKeyword(Context context, String keyword) {
        if (context == null) return;
        final SharedPreferences preferences = BravolorReferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_search_keyword", keyword);
        editor.apply();
    }

    public static String getLastSearchKeyword(Context context) {
        if (context == null) return "";
        return BravolorReferenceManager.getDefaultSharedPreferences(context).getString("last_search_keyword", "");
    }

    /**
     * An instance method, so it needs a Configuration object. The array is saved as name_size plus
     * one name_i entry per element. Saving a shorter array leaves older entries beyond the new
     * size in place, but loadStringArray reads only up to the stored size.
     */
    public void saveArray(String[] array, String name, Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name + "_size", array.length);
        for (int i = 0; i < array.length; i++)
            editor.putString(name + "_" + i, array[i]);
        editor.apply();
    }

    /**
     * Rebuilds the array from name_size. With nothing saved the result is empty, and a missing
     * element reads as null.
     */
    public String[] loadStringArray(String name, Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        int size = preferences.getInt(name + "_size", 0);
        String array[] = new String[size];
        for (int i = 0; i < size; i++)
            array[i] = preferences.getString(name + "_" + i, null);
        return array;
    }

    /**
     * Int version of saveArray, using the same key layout, so the same name cannot hold both a
     * string and an int array.
     */
    public void saveArray(int[] array, String name, Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name + "_size", array.length);
        for (int i = 0; i < array.length; i++)
            editor.putInt(name + "_" + i, array[i]);
        editor.apply();
    }

    /**
     * A missing element reads as -1. Reading a name saved with string entries makes getInt throw
     * ClassCastException.
     */
    public int[] loadIntegerArray(String name, Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        int size = preferences.getInt(name + "_size", 0);
        int array[] = new int[size];
        for (int i = 0; i < size; i++)
            array[i] = preferences.getInt(name + "_" + i, -1);
        return array;
    }

    /**
     * Maps a page id to its availability bool resource. Ids with no case, such as description,
     * bookmark dialog, dictionary list, ids 16 and 18, and a null context all count as available.
     */
    public static boolean getPageAvailability(Context context, int id) {
        int resId = -1;
        switch (id) {
            case SEARCH_PAGE_ID: {
                resId = R.bool.search_page_availability;
                break;
            }
            case HISTORY_PAGE_ID: {
                resId = R.bool.history_page_availability;
                break;
            }
            case FAVORITE_PAGE_ID: {
                resId = R.bool.favorite_page_availability;
                break;
            }
            case NOTE_PAGE_ID: {
                resId = R.bool.note_page_availability;
                break;
            }
            case ID_HOME_PAGE_ID: {
                resId = R.bool.home_page_availability;
                break;
            }
            case WORDLE_PAGE_ID: {
                resId = R.bool.wordle_page_availability;
                break;
            }
            case TRAINING_PAGE_ID: {
                resId = R.bool.training_page_availability;
                break;
            }
            case QUIZ_PAGE_ID: {
                resId = R.bool.quiz_page_availability;
                break;
            }
            case REMINDER_PAGE_ID: {
                resId = R.bool.reminder_page_availability;
                break;
            }
            case LISTENING_PAGE_ID: {
                resId = R.bool.listening_page_availability;
                break;
            }
            case APPS_PAGE_ID: {
                resId = R.bool.apps_page_availability;
                break;
            }
            case APP_WIDGET_PAGE_ID: {
                resId = R.bool.widget_page_availability;
                break;
            }
            case BOOKMARK_PAGE_ID: {
                resId = R.bool.bookmark_page_availability;
                break;
            }
        }
        // resId stays -1 only for ids without a case, so -1 doubles as the "no resource" marker.
        if (resId != -1 && context != null) {
            return DictionaryConfiguration.getResource().getBoolean(context, resId);
        }
        return true;
    }

    /**
     * Same mapping as getPageAvailability except that the listening page has no case. Any unmapped
     * id, including listening, and a null context count as locked.
     */
    public static boolean isPageLocked(Context context, int id) {
        int resId = -1;
        switch (id) {
            case SEARCH_PAGE_ID: {
                resId = R.bool.search_page_locked;
                break;
            }
            case HISTORY_PAGE_ID: {
                resId = R.bool.history_page_locked;
                break;
            }
            case FAVORITE_PAGE_ID: {
                resId = R.bool.favorite_page_locked;
                break;
            }
            case NOTE_PAGE_ID: {
                resId = R.bool.note_page_locked;
                break;
            }
            case ID_HOME_PAGE_ID: {
                resId = R.bool.home_page_locked;
                break;
            }
            case WORDLE_PAGE_ID: {
                resId = R.bool.wordle_page_locked;
                break;
            }
            case TRAINING_PAGE_ID: {
                resId = R.bool.training_page_locked;
                break;
            }
            case QUIZ_PAGE_ID: {
                resId = R.bool.quiz_page_locked;
                break;
            }
            case REMINDER_PAGE_ID: {
                resId = R.bool.reminder_page_locked;
                break;
            }
            case APPS_PAGE_ID: {
                resId = R.bool.apps_page_locked;
                break;
            }
            case APP_WIDGET_PAGE_ID: {
                resId = R.bool.widget_page_locked;
                break;
            }
            case BOOKMARK_PAGE_ID: {
                resId = R.bool.bookmark_page_locked;
                break;
            }
        }
        if (resId != -1 && context != null) {
            return DictionaryConfiguration.getResource().getBoolean(context, resId);
        }
        return true;
    }

    /**
     * Three layers: a page unavailable by resource is never visible, a null context means visible,
     * and otherwise the user's stored choice wins, with availability as its default. When that
     * default is read, availability is already known to be true.
     */
    public static boolean getPageVisibility(Context context, int id) {
        if (!getPageAvailability(context, id)) return false;
        if (context == null) return true;
        SharedPreferences preferences = BravolorReferenceManager.getSharedPreferences(SHARED_PREFERENCES, context);
        return preferences.getBoolean("page_visibility_" + id, getPageAvailability(context, id));
    }

    /**
     * Stored through BravolorReferenceManager.getSharedPreferences with the filter file name, the
     * same store getPageVisibility reads. It has no effect on pages whose availability resource is
     * false.
     */
    public static void setPageVisibility(Context context, int id, boolean visibility) {
        if (context == null) return;
        SharedPreferences preferences = BravolorReferenceManager.getSharedPreferences(SHARED_PREFERENCES, context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("page_visibility_" + id, visibility);
        editor.apply();
    }

    /**
     * Returns null, not a default language, when nothing is saved or the context is null.
     */
    public static String getApplicationLanguage(Context context) {
        if (context == null) return null;
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString("application_language", null);
    }

    public static void setApplicationLanguage(Context context, String lang) {
        if (context == null) return;
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("application_language", lang);
        editor.apply();
    }

    public static int DESCRIPTION_TOOLBAR_COPYING_TYPE_TITLE = 0;
    public static int DESCRIPTION_TOOLBAR_COPYING_TYPE_DESCRIPTION = 1;
    public static int DESCRIPTION_TOOLBAR_COPYING_TYPE_BOTH = 2;

    private static Boolean is24HourFormat = null;

    /**
     * Computed once per process from the system setting and cached. A later change of the device
     * clock format is not seen, and reset() does not clear this cache.
     */
    public static boolean is24HourFormat(Context context) {
        if (is24HourFormat == null) is24HourFormat = DateFormat.is24HourFormat(context);
        return is24HourFormat;
    }

    public static void setDescriptionToolbarCopyingType(int type, Activity activity) {
        if (activity != null) {
            final SharedPreferences preferences = activity.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("description_toolbar_copying_type", type);
            editor.apply();
        }
    }

    /**
     * When nothing is stored, the default comes from an integer resource. A null context gives the
     * BOTH value.
     */
    public static int getDescriptionToolbarCopyingType(Context context) {
        if (context == null) return DESCRIPTION_TOOLBAR_COPYING_TYPE_BOTH;
        final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getInt("description_toolbar_copying_type", DictionaryConfiguration.getResource().getInteger(context, R.integer.description_toolbar_clipboard_types_default_value));
    }

    /**
     * One-way flag: setShowedQuizNextQuestionHint only ever writes true, and nothing here clears
     * it.
     */
    public static boolean isShowedQuizNextQuestionHint(Context context) {
        if (context == null) return false;
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("is_showed_quiz_next_question_hint", false);
    }

    public static void setShowedQuizNextQuestionHint(Context context) {
        if (context == null) return;
        context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("is_showed_quiz_next_question_hint", true).apply();
    }

    /**
     * The runtime type of defaultValue chooses the SharedPreferences getter. Boolean, Integer,
     * String and Long are supported. Any other type, or a null default, returns defaultValue
     * unchanged. Reading a key stored with another type throws ClassCastException from
     * SharedPreferences.
     */
    public static <T> T getLastValue(Context context, String key, T defaultValue) {
        if (context != null) {
            if (defaultValue instanceof Boolean) {
                return (T) ((Boolean) context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, (Boolean) defaultValue));
            } else if (defaultValue instanceof Integer) {
                return (T) ((Integer) context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getInt(key, (Integer) defaultValue));
            } else if (defaultValue instanceof String) {
                return (T) context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Long) {
                return (T) ((Long) context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getLong(key, (Long) defaultValue));
            }
        }
        // Also reached for a null context, so callers always get their default back in that case.
        return defaultValue;
    }

    /**
     * The runtime type of newValue chooses the putter. A Float, a set or null matches no branch,
     * so apply() commits an empty edit and nothing is stored.
     */
    public static <T> void setLastValue(Context context, String key, T newValue) {
        if (context == null) return;
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (newValue instanceof Boolean) {
            editor.putBoolean(key, (Boolean) newValue);
        } else if (newValue instanceof Integer) {
            editor.putInt(key, (Integer) newValue);
        } else if (newValue instanceof String) {
            editor.putString(key, (String) newValue);
        } else if (newValue instanceof Long) {
            editor.putLong(key, (Long) newValue);
        }
        editor.apply();
    }

    /**
     * Same type dispatch as getLastValue, but it reads through
     * BravolorReferenceManager.getSharedPreferences. Values written with setLastValueV2 should be
     * read back with this method.
     */
    public static <T> T getLastValueV2(Context context, String key, T defaultValue) {
        if (context != null) {
            if (defaultValue instanceof Boolean) {
                return (T) ((Boolean) BravolorReferenceManager.getSharedPreferences(SHARED_PREFERENCES, context).getBoolean(key, (Boolean) defaultValue));
            } else if (defaultValue instanceof Integer) {
                return (T) ((Integer) BravolorReferenceManager.getSharedPreferences(SHARED_PREFERENCES, context).getInt(key, (Integer) defaultValue));
            } else if (defaultValue instanceof String) {
                return (T) BravolorReferenceManager.getSharedPreferences(SHARED_PREFERENCES, context).getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Long) {
                return (T) ((Long) BravolorReferenceManager.getSharedPreferences(SHARED_PREFERENCES, context).getLong(key, (Long) defaultValue));
            }
        }
        return defaultValue;
    }

    /**
     * Writes through BravolorReferenceManager.getSharedPreferences under the filter file name, the
     * same store getLastValueV2 reads. An unsupported or null value stores nothing.
     */
    public static <T> void setLastValueV2(Context context, String key, T newValue) {
        if (context == null) return;
        SharedPreferences preferences = BravolorReferenceManager.getSharedPreferences(SHARED_PREFERENCES, context);
        SharedPreferences.Editor editor = preferences.edit();
        if (newValue instanceof Boolean) {
            editor.putBoolean(key, (Boolean) newValue);
        } else if (newValue instanceof Integer) {
            editor.putInt(key, (Integer) newValue);
        } else if (newValue instanceof String) {
            editor.putString(key, (String) newValue);
        } else if (newValue instanceof Long) {
            editor.putLong(key, (Long) newValue);
        }
        editor.apply();
    }
}
