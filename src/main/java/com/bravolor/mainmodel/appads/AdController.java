/*
 * Keeps a cached catalogue of apps and promotion entries in a private SharedPreferences file and
 * turns it into an ordered list for display. getInstance builds a controller and the remote
 * addresses. initializeAndUpdate then, if forced or if more than three hours have passed, fetches
 * a version number on a background thread. Only when that number is larger than the stored one
 * does checkList fetch and store the full JSON list, and a started run reports its outcome once to
 * the listener. getAppData and getAppObjects parse the stored JSON on every call, while error and
 * request counters in the same file decide when the next check may run.
 */
package com.bravolor.mainmodel.appads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.admanagment.AdObject;
import com.bravolor.mainmodel.helper.admanagment.AppCategoryItem;
import com.bravolor.mainmodel.helper.admanagment.AppData;
import com.bravolor.mainmodel.helper.admanagment.AppIcon;
import com.bravolor.mainmodel.helper.admanagment.AppObject;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AdController {
    /**
     * All state below lives in this one private preferences file, so it survives restarts and is
     * shared by every AdController instance.
     */
    private static final String SHARED_PREFERENCES = "app_ads_preferences_v2";
    private static final String KEY_VERSION = "key_appadds_version_v2";
    private static final String KEY_DATA = "key_app_date_v2";
    private static final String KEY_LAST_UPDATE_DATE = "key_last_update_date_v2";
    private static final String KEY_ERROR_COUNT = "key_error_count_v2";
    private static final String KEY_LIMIT_COUNT = "key_limit_count_v2";
    private static final String KEY_REQUEST_COUNT = "key_request_count_v2";
    private static final String KEY_LIMIT_TIME = "key_limit_time_v2";
    /**
     * Five hours, longer than checkTimeInterval, so saveErrorEvent can backdate the last update
     * far enough for the next time check to pass at once; the product fits in an int before
     * widening to long.
     */
    private static final long errorTimeInterval = 5 * 60 * 60 * 1000;
    /**
     * Minimum gap of three hours (10,800,000 ms) between unforced update checks, compared in
     * checkDate.
     */
    private static final long checkTimeInterval = 3 * 60 * 60 * 1000;
    /**
     * saveErrorEvent counts up to this many errors; the next one, the fourth, resets the count and
     * backdates the last update.
     */
    private static final int LIMIT_ERROR_COUNT = 3;
    /**
     * Static and assigned only in getInstance, so the background tasks use whatever the latest
     * getInstance call built.
     */
    private static String versionUrl, listUrl;
    private Context context;
    public boolean isRunning;
    private AdControllerListener listener;
    private static AdController instance;
    /**
     * Each call makes a new controller, replaces the static instance and rebuilds both URLs from
     * remote config with the current time as the cache value, so every call yields different
     * addresses.
     */
    public static AdController getInstance(Context context) {
        instance = new AdController(context);
        versionUrl = FirebaseRemoteConfigHelper.get(context).getString("apps_list_version_url")+"?cache="+System.currentTimeMillis();
        listUrl = FirebaseRemoteConfigHelper.get(context).getString("apps_list_data_url")+"?cache="+System.currentTimeMillis();
        AppIcon.iconsUrl = FirebaseRemoteConfigHelper.get(context).getString("apps_icons_url");
        Timber.v("dev: version url: "+versionUrl);
        Timber.v("dev: listUrl url: "+listUrl);
        return instance;
    }
    /**
     * Starts as not running; the URLs are left to getInstance.
     */
    public AdController(Context context) {
        this.context = context;
        isRunning = false;
    }
    /**
     * With makeUpdate true the time check is skipped. When the check fails nothing is fetched,
     * isRunning is left alone and the listener is not called.
     */
    public void initializeAndUpdate(boolean makeUpdate){
        boolean check = checkDate(makeUpdate);
        if(!check)
           return;
        checkVersion(makeUpdate);
    }
    /**
     * On the first run the stored date defaults to 0, so the difference is huge and the check
     * passes; a last update 2 h ago gives false, 3 h 1 min ago gives true.
     */
    private boolean checkDate(boolean makeUpdate){
        if(makeUpdate) return true;
        long lastUpdateDate = this.getLastUpdateDate();
        long currentTime = System.currentTimeMillis();
        return currentTime - lastUpdateDate > checkTimeInterval;
    }
    /**
     * Parses the stored JSON afresh on every call, so each call returns new objects and changes to
     * them do not reach the store.
     */
    public AppData getAppData(){
        // Nothing is stored before the first successful download. Gson then returns null for the
        // empty input, as it is returned for stored data that does not fit AppData, so callers
        // must handle a null AppData.
        String jsonData = getData();
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonData, AppData.class);
        }catch (ExceptionInInitializerError | JsonSyntaxException e){
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log(jsonData);
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Finds this app's own entry through AppObject equality with a lookup object built from the
     * package name; returns null when no data is stored or the app is not listed.
     */
    public AppObject getCurrentAppObject(){
        AppData appData = getAppData();
        String packageName = context.getPackageName();
        if(appData!=null && appData.appObjects!=null && appData.appObjects.contains(new AppObject(packageName)))
            return appData.appObjects.get(appData.appObjects.indexOf(new AppObject(packageName)));
        return null;
    }
    /**
     * Returns the other non-hidden apps, ranked so featured promotions come first (1000 upward),
     * then apps sharing the current app's categories (10000 upward per category slot), then the
     * rest in stored order (100000 upward). Returns an empty list when nothing is stored.
     */
    public List<AppObject> getAppObjects(){
        AppData appData = getAppData();
        List<AppObject> appObjectList = new ArrayList<>();
        AppObject currentAppObject = null;
        String packageName = context.getPackageName().toLowerCase(Locale.ENGLISH);
        if(appData!=null && appData.appObjects!=null){
            for(AppObject appObject: appData.appObjects){//remove current app from list
                // Case-insensitive match on package id; the current app is held aside for its
                // category settings and never returned, and a null isHidden counts as visible.
                if(appObject.packageId.toLowerCase(Locale.ENGLISH).equals(packageName.toLowerCase(Locale.ENGLISH))){
                    currentAppObject = appObject;
                }else if(appObject.isHidden==null || !appObject.isHidden)//ignore the hiddens
                    appObjectList.add(appObject);
            }
            // Default rank keeps the stored order: the first listed app gets 100000, the second
            // 100001, and so on.
            int customOrderCounter = 100000;
            for(AppObject appObject:appObjectList){
                appObject.orderNumber = customOrderCounter;
                customOrderCounter++;
            }
            if(currentAppObject!=null && currentAppObject.category!=null && currentAppObject.category.list!=null && currentAppObject.category.list.size()>0){
                for(AppCategoryItem appCategoryItem:currentAppObject.category.list){
                    // Each category slot gets its own band: index 0 starts at 10000, index 2 at
                    // 30000. An app matching several slots keeps the number from the last slot
                    // processed.
                    int base = (appCategoryItem.index+1)*10000;
                    int counter = base;
                    for(AppObject appObject:appObjectList){
                        if(appObject.category!=null && appObject.category.contains(appCategoryItem.category)){
                            appObject.orderNumber = counter;
                            counter++;
                        }
                    }
                }
            }
            if(appData.adObjects!=null && appData.adObjects.size()>0){
                List<AdObject> adObjectList = appData.adObjects;
                // Sorts appData.adObjects in place so High entries come first and Low last; any
                // other pairing compares equal and the stable sort keeps their stored order.
                Collections.sort(
                        adObjectList,
                        new Comparator<AdObject>() {
                            @Override
                            public int compare(AdObject a1, AdObject a2) {
                                if(a1.priority==a2.priority)
                                    return 0;
                                if(a1.priority== AdObject.Priority.High || a2.priority== AdObject.Priority.Low  )
                                    return -1;
                                if(a1.priority== AdObject.Priority.Low || a2.priority== AdObject.Priority.High  )
                                    return 1;
                                return 0;
                            }
                        }
                );
                // Promotions apply only when the current app was found and has a category.
                // Featured numbers start at 1000, below every category and default rank, and rise
                // by one in sorted ad order, so a High ad's app shows before a Low ad's app.
                if(currentAppObject!=null && currentAppObject.category!=null) {
                    int base = 1000;
                    AppObject adAppObject = null;
                    for (AdObject adObject : adObjectList) {
                        boolean triggered = false;
                        adAppObject = null;
                        // The promoted app must be in the visible list; hidden apps, the current
                        // app and unknown package ids are skipped.
                        if (appObjectList.contains(new AppObject(adObject.packageId)))
                            adAppObject = appObjectList.get(appObjectList.indexOf(new AppObject(adObject.packageId)));
                        if (adAppObject == null)
                            continue;
                        long currentTime = System.currentTimeMillis();
                        // Expired means the end time has passed or the start time lies ahead, both
                        // compared with System.currentTimeMillis(); a null bound is open.
                        boolean expired = adObject.endData != null && adObject.endData < currentTime
                                || adObject.startDate != null && adObject.startDate > currentTime;
                        // First rule: feature the app if the current app's category contains any
                        // listed category; one match is enough.
                        if (!expired && adObject.includeCategories != null) {
                            for (String category : adObject.includeCategories) {
                                if (currentAppObject.category.contains(category) && appObjectList.contains(new AppObject(adObject.packageId))) {
                                    adAppObject.orderNumber = base;
                                    adAppObject.isFeatured = true;
                                    base++;
                                    triggered = true;
                                    break;
                                }
                            }
                        }
                        // Second rule, tried only when the first did not fire: feature the app if
                        // includePackageIds names the current app.
                        if(!expired && !triggered && adObject.includePackageIds!=null && adObject.includePackageIds.contains(currentAppObject.packageId) && appObjectList.contains(new AppObject(adObject.packageId))){
                            adAppObject.orderNumber = base;
                            adAppObject.isFeatured = true;
                            base++;
                            triggered = true;
                        }
                        // An active ad with neither include list applies to every app. An app
                        // named by two ads is renumbered by the later one.
                        if(adObject.includeCategories==null && adObject.includePackageIds==null && !expired){//except other rules
                            adAppObject.orderNumber = base;
                            adAppObject.isFeatured = true;
                            base++;
                            triggered = true;
                        }
                    }
                }
            }

            // Ascending orderNumber; the subtraction stays far from int overflow at these
            // magnitudes, and the stable sort keeps list order for equal numbers.
            Collections.sort(appObjectList, new Comparator<AppObject>() {
                @Override
                public int compare(AppObject o1, AppObject o2) {
                    return o1.orderNumber-o2.orderNumber;
                }
            });
        }
        return appObjectList;
    }
    /**
     * Marks the controller running without a callback, since setRunning notifies only when
     * stopping, then fetches the version on a pool thread; onPostExecute runs on the main thread.
     */
    private void checkVersion(boolean isManualFetch){
        this.setRunning(true,new ProcessResult(ProcessResultEnum.SUCCESS,isManualFetch));
        AsyncTask<String,String,Integer> asyncTaskGetAds = new AsyncTask<String,String,Integer>() {

            @Override
            protected Integer doInBackground(String... parameters) {
                // -1 is the failure value checkList rejects; it stays when the request, the read
                // or the JSON parse fails.
                int versionNumber = -1;
                if (!Helper.isNetworkAvailable(context)){
                    // null: onPostExecute reports NO_INTERNET, on the main thread.
                    return null;
                }
                else if(isCancelled()){
                    return versionNumber;
                }
                StringBuilder stringBuilder = new StringBuilder();
                HttpURLConnection httpURLConnection = null;
                try {
                    URL url = new URL(versionUrl);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestProperty("User-Agent", "");
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setDoInput(true);
                    // 30 s connect and read timeouts, far longer than the 3 s and 5 s used for the
                    // list download.
                    httpURLConnection.setConnectTimeout(30 * 1000);
                    httpURLConnection.setReadTimeout(30 * 1000);
                    httpURLConnection.connect();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String currentLine;
                    while ((currentLine = bufferedReader.readLine()) != null) {
                        stringBuilder.append(currentLine);
                    }
                    try {
                        Log.v("dev","dev version1: "+stringBuilder.toString());
                        JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                        // Expects an object with an integer field named version; a missing or
                        // non-integer field throws JSONException and counts as an error event.
                        versionNumber = jsonObject.getInt("version");
                        Log.v("dev","dev version2: "+versionNumber);
                    }catch (JSONException e){
                        saveErrorEvent();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Connection and read failures also count toward LIMIT_ERROR_COUNT.
                    saveErrorEvent();
                } finally {
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }

                return versionNumber;
            }
            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Offline ends the run here; any number, including -1, goes to checkList, which
                // chooses between ERROR, NO_NEW_APPS and the list download.
                if (result == null) setRunning(false,new ProcessResult(ProcessResultEnum.NO_INTERNET,isManualFetch));
                else checkList(result,isManualFetch);
            }
        };
        asyncTaskGetAds.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }
    private void checkList(int version,boolean isManualFetch){
        // Here -1 means a failed request or an unreadable body. A remote version of 0
        // or less is handled the same way.
        if(version<=0){
            setRunning(false, new ProcessResult(ProcessResultEnum.ERROR, isManualFetch));
            return;
        }
        // The stored version defaults to 0, so on a fresh install any positive remote version
        // triggers a download. An equal or older remote version counts as a successful check, so
        // the next unforced check waits checkTimeInterval.
        if(version<=getVersion() ){
            this.resetErrorEvent();
            this.saveLastUpdateDate(System.currentTimeMillis());
            setRunning(false, new ProcessResult(ProcessResultEnum.NO_NEW_APPS, isManualFetch));
            return;
        }
        // Called only when a newer version was found, before the list download starts, and even if
        // that download later fails.
        ApplicationLifeController.reset(context);
        AsyncTask<String,String,String> asyncTaskGetAds = new AsyncTask<String,String,String>() {
            // ver starts as the new version and is set to -1 on any failure so onPostExecute can
            // choose between saving and reporting; failure says which result to report.
            int ver = version;
            ProcessResultEnum failure = ProcessResultEnum.ERROR;
            @Override
            protected String doInBackground(String... parameters) {
                if (!Helper.isNetworkAvailable(context)){
                    // onPostExecute reports NO_INTERNET, on the main thread.
                    ver = -1;
                    failure = ProcessResultEnum.NO_INTERNET;
                    return null;
                }
                else if(isCancelled()){
                    return null;
                }
                StringBuilder stringBuilder = new StringBuilder();
                HttpURLConnection httpURLConnection = null;
                try {
                    URL url = new URL(listUrl);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestProperty("User-Agent", "");
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setConnectTimeout(3000);
                    httpURLConnection.setReadTimeout(5000);
                    httpURLConnection.connect();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String currentLine;
                    while ((currentLine = bufferedReader.readLine()) != null) {
                        stringBuilder.append(currentLine);
                    }
                    try {
                        // only validates that the response is JSON
                        new JSONObject(stringBuilder.toString());
                    }catch (JSONException e){
                        ver = -1;
                        saveErrorEvent();
                    }
                } catch (IOException e) {
                    // An I/O failure reports ERROR but, unlike a parse failure, does not count an
                    // error event.
                    ver = -1;
                } finally {
                    if (httpURLConnection != null) httpURLConnection.disconnect();
                }
                // May be partial or empty; when ver is -1 onPostExecute ignores it.
                return stringBuilder.toString();
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(ver==-1){
                    setRunning(false, new ProcessResult(failure, isManualFetch));
                    return;
                }
                // Stores the version that triggered this download together with a body that parsed
                // as JSON, so the stored version rises only with a new stored list.
                saveData(version,result);
                setRunning(false,new ProcessResult(ProcessResultEnum.SUCCESS,isManualFetch));
            }
        };
        asyncTaskGetAds.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    /**
     * Every call with false happens on the main thread, from onPostExecute or from checkList,
     * which onPostExecute calls.
     */
    private void setRunning(boolean isRunning, ProcessResult result){
        this.isRunning = isRunning;
        if(listener!=null && !isRunning)
            listener.onAdControllerFinished(result);
    }

    public void setListener(AdControllerListener listener){
        this.listener = listener;
    }
    /**
     * Order of a successful save: version (which also zeroes the error count), raw list, update
     * time, request counters. Each apply makes the value visible to reads in this process at once
     * and writes it to disk later.
     */
    private void saveData(int version, String data){
        this.setVersion(version);
        this.saveAppList(data);
        this.saveLastUpdateDate(System.currentTimeMillis());
        this.resetLimitParams();
    }
    private void saveAppList(String data){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_DATA, data);
        editor.apply();
    }
    /**
     * Empty string when nothing was saved yet; getAppData handles that case.
     */
    private String getData(){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(KEY_DATA, "");
    }

    private void saveLastUpdateDate(long timeInMilisec){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_UPDATE_DATE, timeInMilisec);
        editor.apply();
    }
    private long getLastUpdateDate(){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_LAST_UPDATE_DATE, 0L);
    }

    private void setVersion(int version){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_VERSION, version);
        editor.putInt(KEY_ERROR_COUNT, 0);
        editor.apply();
    }
    private int getVersion(){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_VERSION, 0);
    }

    /**
     * Example: stored 3 becomes 4, which exceeds LIMIT_ERROR_COUNT, so the counter returns to 0
     * and the update date is set five hours back; stored 1 just becomes 2.
     */
    private void saveErrorEvent(){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int errorCounter = preferences.getInt(KEY_ERROR_COUNT, 0)+1;
        if(errorCounter>LIMIT_ERROR_COUNT){
            editor.putInt(KEY_ERROR_COUNT, 0);
            editor.putLong(KEY_LAST_UPDATE_DATE, System.currentTimeMillis()- errorTimeInterval);//cause to update after time period
        }else {
            editor.putInt(KEY_ERROR_COUNT, errorCounter);
        }
        editor.apply();
    }

    private void resetErrorEvent(){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_ERROR_COUNT, 0);
        editor.apply();
    }
    /**
     * saveData calls this after each stored download, so initializeAndUpdateEachRequest starts
     * counting again from 0.
     */
    public void resetLimitParams(){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_LIMIT_COUNT, 0);
        editor.putInt(KEY_REQUEST_COUNT, 0);
        editor.putLong(KEY_LIMIT_TIME, System.currentTimeMillis());
        editor.apply();
    }
    /**
     * Starts an unforced update once the stored count exceeds limitCount, then resets it. With
     * limitCount 2 the count goes 1, 2, 3 and the fourth call triggers, so an attempt comes every
     * limitCount + 2 calls and must still pass the three-hour check.
     */
    public void initializeAndUpdateEachRequest(int limitCount){
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int currentCount = preferences.getInt(KEY_REQUEST_COUNT, 0);
        if(currentCount > limitCount) {
            initializeAndUpdate(false);
            editor.putInt(KEY_REQUEST_COUNT, 0);
        }else {
            currentCount++;
            editor.putInt(KEY_REQUEST_COUNT, currentCount);
        }
        editor.apply();
    }
    public interface AdControllerListener{
        void onAdControllerFinished(ProcessResult result);
    }
    /**
     * ERROR covers failed or unreadable responses and a non-positive version; NO_NEW_APPS means
     * the remote version was not newer.
     */
    public enum ProcessResultEnum {
        ERROR, SUCCESS, NO_INTERNET, NO_NEW_APPS
    }
    /**
     * showToast holds the run's makeUpdate flag, so it is true only for forced runs.
     */
    public class ProcessResult{
        public ProcessResultEnum result;
        public boolean showToast;
        public ProcessResult(ProcessResultEnum result, boolean showToast){
            this.result = result;
            this.showToast = showToast;
        }
    }
}
