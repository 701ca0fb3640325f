/*
 * Sets up process-wide services when the application starts. A static block enables AppCompat
 * vector drawables from resources when the class loads. onCreate initialises and fetches the
 * remote config helper, gives the file downloader 15 second timeouts and plants a Timber debug
 * tree. The class also supplies WorkManager's configuration and holds a static in-memory flag for
 * removed ads.
 */
package com.bravolor.mainmodel;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

import timber.log.Timber;

public class MyApplication extends MultiDexApplication implements Configuration.Provider  {
    static {
        // A static initializer runs once, when the class loads, before any activity inflates
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * Kept only in memory: it starts as false in every new process until setAdRemoved changes it.
     */
    private static Boolean adRemoved = false;
    public static Boolean getAdRemoved() {
        return adRemoved;
    }

    public static void setAdRemoved(Boolean adRemoved) {
        MyApplication.adRemoved = adRemoved;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseRemoteConfigHelper.init(this);
        FirebaseRemoteConfigHelper.fetch(null,null);

        Timber.v("salamlar");
        // 15_000 milliseconds gives 15 seconds for both connecting and reading before a download
        // connection fails.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                ))
                .commit();

        Timber.plant(new Timber.DebugTree());

        Timber.v("Application Create");
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager logs only messages at INFO level and above with this configuration.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();
    }


}
