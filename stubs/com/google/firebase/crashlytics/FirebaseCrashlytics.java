// Stand-in for Firebase Crashlytics' com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase is not served here).
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps, in memory, the exceptions recorded and the messages logged, and writes them to logcat. */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final List<Throwable> recordedExceptions = new CopyOnWriteArrayList<>();
    private final List<String> logs = new CopyOnWriteArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
        Log.w(TAG, "recorded", throwable);
    }

    public void log(String message) {
        logs.add(message);
        Log.i(TAG, message);
    }

    /** Stand-in only: the exceptions recorded so far, for tests. */
    public List<Throwable> getRecordedExceptions() {
        return recordedExceptions;
    }

    /** Stand-in only: the messages logged so far, for tests. */
    public List<String> getLogs() {
        return logs;
    }
}
