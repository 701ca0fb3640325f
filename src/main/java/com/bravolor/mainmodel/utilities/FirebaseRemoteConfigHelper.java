/*
 * Installs the XML defaults into the Firebase remote config instance once per process, before any
 * fetch or read through this class. init parses the defaults file and hands the map over, and
 * fetch and get both call init first. defaultsSet is the shared guard; it is set right after
 * setDefaultsAsync is called, without waiting for that task.
 */
package com.bravolor.mainmodel.utilities;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.bravolor.model.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Access to the remote configuration. Every key the app reads has a default in
 * res/xml/remote_config_defaults.xml, installed on first use.
 */
public class FirebaseRemoteConfigHelper {
    private static boolean defaultsSet = false;

    /**
     * Told once a fetch has finished; fetched is false when it failed.
     */
    public interface FetchListener {
        void onFetched(boolean fetched);
    }

    public static synchronized void init(Context context) {
        // A null context returns without setting the flag, so a later call with a context still
        // installs the defaults; synchronized keeps two threads from installing them twice.
        if (defaultsSet || context == null) return;
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(readDefaults(context));
        defaultsSet = true;
    }

    /**
     * Fetches and activates the remote values; the listener, if any, is told on completion.
     */
    public static void fetch(Context context, FetchListener listener) {
        init(context);
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task -> {
            // The listener gets only success or failure; the task's result is not passed on.
            if (listener != null) listener.onFetched(task.isSuccessful());
        });
    }

    public static FirebaseRemoteConfig get(Context context) {
        init(context);
        return FirebaseRemoteConfig.getInstance();
    }

    /**
     * Reads the key/value entries of the defaults file.
     */
    private static Map<String, Object> readDefaults(Context context) {
        Map<String, Object> defaults = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.remote_config_defaults)) {
            // A key is remembered until a value tag comes. A value before any key is skipped, two
            // keys in a row leave only the second, and values go in as trimmed strings.
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if (parser.getName().equals("key")) key = parser.nextText().trim();
                else if (parser.getName().equals("value") && key != null) defaults.put(key, parser.nextText().trim());
            }
        } catch (Exception e) {
            // On any parsing error the entries read so far are still returned, so the defaults may
            // be partial.
            Timber.e(e, "remote config defaults not read");
        }
        return defaults;
    }
}
