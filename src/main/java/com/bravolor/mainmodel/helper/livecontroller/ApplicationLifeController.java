/*
 * Decides at startup whether to show the update dialog, based on the current AppObject from
 * AdController. A stored up-to-date flag makes later calls return at once until reset clears it. A
 * different target package id leads to a full-update dialog, and the same package with a newer
 * versionCode leads to a version-update dialog. forceUpdating makes either dialog non-cancelable.
 */
package com.bravolor.mainmodel.helper.livecontroller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentManager;

import com.bravolor.mainmodel.appads.AdController;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.admanagment.AppObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ApplicationLifeController {

    public static final String APPLICATION_IS_UP_TO_DATE = "application_is_up_to_date";
    public static final String PACKAGE_ID = "package_id";
    public static final String VERSION_CODE = "version_code";
    public static final String URL = "url";
    public static final String CANCELABLE = "cancelable";
    public static final String STATUS = "status";
    public static final String LIVE_CONTROLLER = "live_controller";

    public static void init(Context context, FragmentManager fragmentManager) {
        if (Configuration.getLastValue(context, APPLICATION_IS_UP_TO_DATE, false)) return; //application is already known to be up to date

        AppObject appObject = AdController.getInstance(context).getCurrentAppObject();

        // A null checkingAppLife counts as disabled.
        if (appObject == null || appObject.checkingAppLife == null || !appObject.checkingAppLife)
            return; //checking is disabled

        int type;
        if (appObject.newPackageId == null
                || appObject.newPackageId.equals(context.getPackageName())) {
            // Example: remote 12 with installed 12 stores the up-to-date flag, while remote 13
            // opens the version update; this branch is the only place the flag is set to true.
            if (appObject.versionCode == null
                    || appObject.versionCode <= getCurrentVersionCode(context)) {
                Configuration.setLastValue(context, APPLICATION_IS_UP_TO_DATE, true);
                return;
            }

            type = PageLiveController.TYPE_VERSION_UPDATE;
        } else type = PageLiveController.TYPE_FULL_UPDATE;

        boolean forceUpdating = appObject.forceUpdating != null && appObject.forceUpdating;
        PageLiveController pageLiveController = PageLiveController.newInstance(type, forceUpdating);
        pageLiveController.setCancelable(!forceUpdating);
        // Errors from show are reported to Crashlytics so startup continues.
        try{pageLiveController.show(fragmentManager, PageLiveController.TAG);}
        catch (Exception e){FirebaseCrashlytics.getInstance().recordException(e);}
    }


    /**
     * Clears the flag so the next init runs the check again.
     */
    public static void reset(Context context) {
        Configuration.setLastValue(context, APPLICATION_IS_UP_TO_DATE, false);
    }

    /**
     * Gives -1 when the package lookup fails, so any non-null remote versionCode then counts as
     * newer.
     */
    private static int getCurrentVersionCode(Context context) {
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }
}
