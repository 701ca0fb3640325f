/*
 * Reads booleans and ints from the remote config, falling back to the caller's default.
 */
package com.bravolor.mainmodel.utilities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Remote values that override a local setting: the remote value when the key has one, otherwise
 * the caller's default.
 */
public class RemoteConfigs {

    public static boolean getBoolean(String key, boolean defaultValue, Context context) {
        FirebaseRemoteConfig config = FirebaseRemoteConfigHelper.get(context);
        // getKeysByPrefix can also return longer keys, such as "limit_daily" for "limit", so the
        // set is checked for the exact key.
        return config.getKeysByPrefix(key).contains(key) ? config.getBoolean(key) : defaultValue;
    }

    public static int getInt(String key, int defaultValue, Context context) {
        FirebaseRemoteConfig config = FirebaseRemoteConfigHelper.get(context);
        // The long is cut to int, so a value above the int range wraps: 4294967297 gives 1.
        return config.getKeysByPrefix(key).contains(key) ? (int) config.getLong(key) : defaultValue;
    }
}
