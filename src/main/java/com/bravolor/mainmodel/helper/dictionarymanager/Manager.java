/*
 * Keeps a locally stored list of app units in step with a remote JSON list, using two URLs read
 * from remote config: one that returns a version number and one that returns the list.
 * initializeAndUpdate applies a 3-hour throttle, reports the start to the listener, fetches the
 * version on a background task, and fetches the list only when that version is higher than the
 * stored one. The list, the version and the update time are saved together. isRunning blocks
 * overlapping runs from the version fetch until the final callback. Repeated network or parse
 * errors are counted, and once past the limit they move the stored update time back so a retry is
 * allowed.
 */
package com.bravolor.mainmodel.helper.dictionarymanager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppDataHolder;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.helper.livecontroller.ApplicationLifeController;
import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class Manager {
    private static final String SHARED_PREFERENCES = "dictionary_manager_preferences_v3";

    /**
     * A single shared instance. It keeps the context from the first call, and contexts passed on
     * later calls are ignored.
     */
    private static Manager instance;

    public static Manager getInstance(Context context) {
        if (instance == null) {
            instance = new Manager(context);
        }
        return instance;
    }

    private static final String KEY_VERSION = "key_appadds_version_v3";
    private static final String KEY_DATA = "key_app_date_v3";
    private static final String KEY_LAST_UPDATE_DATE = "key_last_update_date_v3";
    private static final String KEY_ERROR_COUNT = "key_error_count_v3";

    private static final String KEY_LIMIT_TIME = "key_limit_time_v3";
    private static final String KEY_REQUEST_COUNT = "key_request_count_v3";
    private static final String KEY_LIMIT_COUNT = "key_limit_count_v3";


    /**
     * The fourth error in a row (count 4 > 3) triggers the backdating in saveErrorEvent.
     */
    private static final int LIMIT_ERROR_COUNT = 3;
    /**
     * 3 hours, or 10,800,000 ms, is the minimum gap between unforced checks.
     */
    private static final long checkTimeInterval = AlarmManager.INTERVAL_HOUR * 3;
    /**
     * 5 hours. Subtracting this from now makes the next checkDate pass at once, since 5 h > 3 h.
     */
    private static final long errorTimeInterval = AlarmManager.INTERVAL_HOUR * 5;
    private String listUrl;
    private String versionUrl;
    Context context;

    public void setListener(DictionaryManagerListener listener) {
        this.listener = listener;
    }

    DictionaryManagerListener listener;

    public Manager(Context context) {
        this.context = context;
    }

    /**
     * Also copied into every ProcessResult as its showToast flag.
     */
    boolean forceUpdate;

    public void initializeAndUpdate(boolean forceUpdate) {
        // Appending the current time gives each run a distinct URL. Both URLs are rebuilt on every
        // call.
        this.versionUrl = FirebaseRemoteConfigHelper.get(context).getString("app_units_list_version_url") + "?cache=" + System.currentTimeMillis();
        this.listUrl = FirebaseRemoteConfigHelper.get(context).getString("app_units_list_data_url") + "?cache=" + System.currentTimeMillis();

        this.forceUpdate = forceUpdate;

        // A throttled call returns without notifying the listener at all, neither start nor
        // finish.
        if (!checkDate()) {
            return;
        }

        // The started event is sent before the fetch. Its result object is not passed on, since
        // onDictionaryManagerProcessStarted takes no argument.
        setProcessResult(false, new ProcessResult(ProcessResultEnum.SUCCESS, forceUpdate));

        fetchVersion(new OnFetchListener() {
            @Override
            public void onFinished(boolean isSuccessful, int version, ProcessResult result) {
                // Only a newer version leads to the list fetch. NO_NEW_APPS, ERROR, NO_INTERNET
                // and CANCELLED finish the process right away.
                if (result.result == Manager.ProcessResultEnum.VERSION_FETCHED) {
                    // The version is saved with the list, so a failed list fetch leaves the old
                    // version and the next run fetches the list again.
                    fetchData(version, new OnFetchListener() {
                        @Override
                        public void onFinished(boolean isSuccessful, int version, ProcessResult result) {
                            Log.v("lorin", "lorin: fetch data: 1: " + isSuccessful);
                            setProcessResult(true, result);
                        }
                    });
                } else {
                    setProcessResult(true, result);
                }
            }
        });
    }

    /**
     * With forceUpdate the throttle is skipped. Example: last update at 10:00 and now 12:00 gives
     * 2 h, which is not over 3 h, so false. A stored 0 (never updated) always passes.
     */
    private boolean checkDate() {
        if (forceUpdate) {
            return true;
        }

        return System.currentTimeMillis() - getLastUpdateDate() > checkTimeInterval;
    }

    public enum ProcessResultEnum {
        ERROR, SUCCESS, NO_INTERNET, NO_NEW_APPS, CANCELLED, VERSION_FETCHED, FINISHED
    }

    /**
     * Carries the outcome to the listener along with the forceUpdate flag in effect when the run
     * started.
     */
    public static class ProcessResult {
        public ProcessResult(ProcessResultEnum result, boolean showToast) {
            this.result = result;
            this.showToast = showToast;
        }

        public ProcessResultEnum result;
        public boolean showToast;
    }

    boolean isRunning;

    public boolean isRunning() {
        return this.isRunning;
    }

    private void fetchVersion(OnFetchListener onFetchListener) {
        // A call made while a run is in progress returns without invoking onFetchListener, so that
        // caller gets no finish callback.
        if (isRunning) {
            return;
        }
        isRunning = true;

        // Any path that returns -1 ends in onPostExecute as failure (ERROR unless set otherwise).
        new AsyncTask<String, String, Integer>() {
            ProcessResultEnum failure = ProcessResultEnum.ERROR;

            @Override
            protected Integer doInBackground(String... strings) {

                // The network check runs on the background thread, and its failure is reported as
                // NO_INTERNET instead of ERROR.
                if (!Helper.isNetworkAvailable(context)) {
                    failure = ProcessResultEnum.NO_INTERNET;
                    return -1;
                }

                if (isCancelled()) {
                    failure = ProcessResultEnum.CANCELLED;
                    return -1;
                }

                StringBuilder builder = new StringBuilder();
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(versionUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", "");
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }

                    try {
                        JSONObject jObject = new JSONObject(builder.toString());
                        // A body that is not JSON, or that has no integer "version" field, throws
                        // JSONException and falls through to return -1.
                        return jObject.getInt("version");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        saveErrorEvent();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    saveErrorEvent();
                } finally {
                    // The connection is closed on success and on failure, including after the
                    // early return inside the try.
                    if (connection != null) connection.disconnect();
                }

                return -1;
            }

            @Override
            protected void onPostExecute(Integer version) {
                super.onPostExecute(version);

                // Covers the -1 failures as well as a served version of 0 or below. A nonpositive
                // version that parsed cleanly is still reported with the default ERROR.
                if (version <= 0) {
                    if (onFetchListener != null) {
                        onFetchListener.onFinished(false, 0, new ProcessResult(failure, forceUpdate));
                    }
                    // On failure and NO_NEW_APPS the flag is cleared here. On VERSION_FETCHED it
                    // stays set until fetchData finishes, which keeps a second run out during the
                    // list fetch.
                    isRunning = false;
                    return;
                }
                // The stored version defaults to 0, so the first positive version brings the list.
                // A version already stored brings nothing new and starts the next 3-hour wait.
                if (version <= getVersion()) {
                    resetErrorEvent();
                    saveLastUpdateDate(System.currentTimeMillis());
                    if (onFetchListener != null) {
                        onFetchListener.onFinished(false, version, new ProcessResult(ProcessResultEnum.NO_NEW_APPS, forceUpdate));
                    }
                    isRunning = false;
                    return;
                }
                // Runs only when a newer version was found, before the list fetch begins.
                ApplicationLifeController.reset(context);
                if (onFetchListener != null) {
                    onFetchListener.onFinished(true, version, new ProcessResult(ProcessResultEnum.VERSION_FETCHED, forceUpdate));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

    }

    /**
     * Does not check or set isRunning itself. It relies on fetchVersion having set the flag and
     * clears it in onPostExecute.
     */
    private void fetchData(int version, OnFetchListener onFetchListener) {
        new AsyncTask<String, String, String>() {
            // Set to -1 by any failure below. onPostExecute then reports the failure (ERROR unless
            // set otherwise) and does not store the data.
            int result = 1;
            ProcessResultEnum failure = ProcessResultEnum.ERROR;

            @Override
            protected String doInBackground(String... strings) {
                Log.v("lorin", "lorin: fetch data: 2");
                if (!Helper.isNetworkAvailable(context)) {
                    result = -1;
                    failure = ProcessResultEnum.NO_INTERNET;
                    return null;
                }

                if (isCancelled()) {
                    result = -1;
                    failure = ProcessResultEnum.CANCELLED;
                    return null;
                }


                StringBuilder builder = new StringBuilder();
                HttpURLConnection connection = null;
                try {
                    Log.v("lorin", "lorin: list url: " + listUrl);
                    URL url = new URL(listUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", "");
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    // These work out to 3000 ms to connect and 5000 ms to read, much shorter than
                    // the 30000 ms used for the version.
                    connection.setConnectTimeout(30000 / 10);
                    connection.setReadTimeout(50000 / 10);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    try {
                        // The body is parsed only to check that it is a JSON object. The raw
                        // string is what gets stored.
                        new JSONObject(builder.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = -1;
                        saveErrorEvent();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    result = -1;
                    saveErrorEvent();
                } finally {
                    if (connection != null) connection.disconnect();
                }

                // The partial text is returned even after a failure. Only result decides in
                // onPostExecute whether it is saved.
                return builder.toString();
            }

            @Override
            protected void onPostExecute(String data) {
                super.onPostExecute(data);

                if (result == -1) {

                    if (onFetchListener != null) {
                        onFetchListener.onFinished(false, 0, new ProcessResult(failure, forceUpdate));
                    }
                } else {
                    // The list is saved with the version passed in from fetchVersion, but the
                    // listener receives 0 as the version.
                    saveData(version, data);
                    if (onFetchListener != null) {
                        onFetchListener.onFinished(true, 0, new ProcessResult(ProcessResultEnum.SUCCESS, forceUpdate));
                    }
                }

                // Cleared on both outcomes, which ends the run begun in fetchVersion.
                isRunning = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

    }


    /**
     * Parses the stored JSON on every call. Before any save, the stored value is an empty string,
     * which Gson turns into null.
     */
    public AppDataHolder getAppData() {
        Gson gson = new Gson();
        String data = getData();
        try {
            // Stored data that does not fit the holder gives null. The raw stored data is sent to
            // Crashlytics along with the error.
            return gson.fromJson(data, AppDataHolder.class);
        } catch (ExceptionInInitializerError | JsonSyntaxException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log(data);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always returns a fresh list, empty when there is no stored data or no appObjects. Changes a
     * caller makes to it do not affect the stored data.
     */
    public List<AppUnit> getAppUnitObjects() {
        AppDataHolder appDataHolder = getAppData();
        List<AppUnit> appList = new ArrayList<>();
        if (appDataHolder == null || appDataHolder.appObjects == null) {
            return appList;
        }

        appList.addAll(appDataHolder.appObjects);
        return appList;
    }


    /**
     * finished picks the callback: false sends the started event and true sends the result.
     * Nothing is sent when no listener is set.
     */
    private void setProcessResult(boolean finished, ProcessResult result) {
        Log.v("lorin", "lorin: setProcessResult 1: " + finished + " : " + result.result);
        if (listener != null) {
            if (finished) {
                Log.v("lorin", "lorin: setProcessResult 3: " + finished + " : " + result.result);
                listener.onDictionaryManagerProcessFinished(result);
            } else {
                Log.v("lorin", "lorin: setProcessResult 2: " + finished + " : " + result.result);
                listener.onDictionaryManagerProcessStarted();
            }
        }
    }

    public interface DictionaryManagerListener {
        void onDictionaryManagerProcessFinished(ProcessResult result);

        void onDictionaryManagerProcessStarted();
    }


    /**
     * Example: a stored count of 2 becomes 3 and is saved. A stored 3 becomes 4, which is over the
     * limit, so the count goes back to 0 and the last update date is set to now minus 5 h, which
     * lets the next unforced call through.
     */
    private void saveErrorEvent() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int errorCount = sharedPreferences.getInt(KEY_ERROR_COUNT, 0);
        errorCount++;
        if (errorCount > LIMIT_ERROR_COUNT) {
            editor.putInt(KEY_ERROR_COUNT, 0);
            long currentTime = System.currentTimeMillis();
            currentTime -= errorTimeInterval;
            editor.putLong(KEY_LAST_UPDATE_DATE, currentTime);
        } else {
            editor.putInt(KEY_ERROR_COUNT, errorCount);
        }

        editor.apply();
    }


    /**
     * Called when the fetched version is not newer, which counts as a successful check.
     */
    private void resetErrorEvent() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_ERROR_COUNT, 0);
        editor.apply();
    }


    /**
     * Zeroes both counters and stamps the limit time with now. It also runs after each successful
     * list save.
     */
    public void resetLimitParams() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_LIMIT_COUNT, 0);
        editor.putInt(KEY_REQUEST_COUNT, 0);
        editor.putLong(KEY_LIMIT_TIME, System.currentTimeMillis());
        editor.apply();
    }


    private int getVersion() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to 0, so any positive remote version counts as newer on first run.
        return sharedPreferences.getInt(KEY_VERSION, 0);
    }

    private void saveLastUpdateDate(long date) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(KEY_LAST_UPDATE_DATE, date);
        editor.apply();
    }

    /**
     * Saves the version (which clears the error count), then the list, the update time and the
     * limit parameters, each through its own apply.
     */
    private void saveData(int version, String info) {
        saveVersion(version);
        saveData(info);
        saveLastUpdateDate(System.currentTimeMillis());
        resetLimitParams();
    }

    private void saveData(String data) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_DATA, data);
        editor.apply();

    }

    private String getData() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to an empty string, which getAppData turns into null.
        return sharedPreferences.getString(KEY_DATA, "");
    }

    private long getLastUpdateDate() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to 0, so the first unforced check always passes.
        return sharedPreferences.getLong(KEY_LAST_UPDATE_DATE, 0);
    }


    /**
     * A version saved with its fetched list also clears the error count, so earlier failures stop
     * counting toward the limit.
     */
    private void saveVersion(int version) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_VERSION, version);
        editor.putInt(KEY_ERROR_COUNT, 0);
        editor.apply();

    }

    /**
     * fetchVersion passes the fetched version (0 on failure), and fetchData always passes 0.
     */
    interface OnFetchListener {
        void onFinished(boolean isSuccessful, int version, ProcessResult result);
    }


}
