/*
 * Decides from stored counters when to ask for a rating, and shows the dialog. onStart (or
 * onCreate) loads the install date, launch count and opt-out flag into static fields and saves the
 * incremented count. shouldShowRateDialog compares those fields with config. The dialog's buttons
 * then either set the opt-out flag or call later, which restarts both counters. All state lives in
 * one private preferences file and is mirrored in the static fields.
 */
package com.bravolor.mainmodel.thirdpartylibraries;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.bravolor.mainmodel.helper.Helper;

/**
 * Asks the user to rate the app once it has been installed for some days and launched some times.
 * "Rate now" opens the store and "No, thanks" stop the asking for good; "Later" starts the count
 * again.
 */
public class RateThisApp {

    private static final String PREFS = "rate_this_app";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    /**
     * This is 86,400,000 ms; being a long, it makes installDays * DAY_MILLIS a long product that
     * cannot overflow int.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Used until init replaces it: ask after 7 days and 10 launches.
     */
    private static Config config = new Config(7, 10);
    private static Callback callback;
    /**
     * Zero and false until onStart runs, so before that shouldShowRateDialog answers false
     * whenever config asks for at least one launch.
     */
    private static long installDate;
    private static int launchTimes;
    private static boolean optOut;

    /** When to ask, and the dialog's texts (string resources, 0 = default). */
    public static class Config {
        /** 2: the dialog can't be cancelled; any other value: back and outside touches cancel it. */
        public static final int CANCEL_MODE_NONE = 2;

        final int installDays;
        final int launchTimes;
        int titleId;
        int messageId;
        int yesButtonId;
        int noButtonId;
        int cancelButtonId;
        /**
         * Fields left at 0 mean the defaults: platform button texts, no title or message, and a
         * cancelable dialog.
         */
        int cancelMode;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }

        public void setTitle(int stringId) {
            titleId = stringId;
        }

        public void setMessage(int stringId) {
            messageId = stringId;
        }

        public void setYesButtonText(int stringId) {
            yesButtonId = stringId;
        }

        public void setNoButtonText(int stringId) {
            noButtonId = stringId;
        }

        public void setCancelButtonText(int stringId) {
            cancelButtonId = stringId;
        }

        public void setCancelMode(int cancelMode) {
            this.cancelMode = cancelMode;
        }
    }

    /** Told which button the user chose. */
    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static void setCallback(Callback callback) {
        RateThisApp.callback = callback;
    }

    /** Counts a launch (the first one also records the install date) and loads the state. */
    public static void onStart(Context context) {
        SharedPreferences prefs = prefs(context);
        installDate = prefs.getLong(KEY_INSTALL_DATE, 0);
        // No stored date means the first launch: the current time becomes the install date and is
        // saved below.
        if (installDate == 0) {
            installDate = System.currentTimeMillis();
        }
        // Every call adds one launch, whether it comes through onStart or onCreate.
        launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1;
        optOut = prefs.getBoolean(KEY_OPT_OUT, false);
        prefs.edit().putLong(KEY_INSTALL_DATE, installDate).putInt(KEY_LAUNCH_TIMES, launchTimes).apply();
    }

    public static void onCreate(Context context) {
        onStart(context);
    }

    /** True when not opted out and both the install days and the launch count are reached. */
    public static boolean shouldShowRateDialog() {
        if (optOut) return false;
        // With the default config, a 10th launch 7 days (604,800,000 ms) after install passes; a
        // 9th launch, or day 6, does not.
        return launchTimes >= config.launchTimes
                && System.currentTimeMillis() - installDate >= config.installDays * DAY_MILLIS;
    }

    /** Shows the dialog when shouldShowRateDialog says so; returns whether it did. */
    public static boolean showRateDialogIfNeeded(Context context) {
        if (!shouldShowRateDialog()) return false;
        showRateDialog(context);
        return true;
    }

    public static void showRateDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (config.titleId != 0) builder.setTitle(config.titleId);
        if (config.messageId != 0) builder.setMessage(config.messageId);
        builder.setCancelable(config.cancelMode != Config.CANCEL_MODE_NONE);
        // The store opens only with an Activity context, but the user is opted out either way.
        builder.setPositiveButton(config.yesButtonId != 0 ? config.yesButtonId : android.R.string.ok, (dialog, which) -> {
            if (context instanceof Activity) Helper.rateApp((Activity) context);
            setOptOut(context);
            if (callback != null) callback.onYesClicked();
        });
        builder.setNegativeButton(config.noButtonId != 0 ? config.noButtonId : android.R.string.no, (dialog, which) -> {
            setOptOut(context);
            if (callback != null) callback.onNoClicked();
        });
        // Later and a back or outside cancel both restart the count; a button click dismisses
        // without cancelling, so later runs once per dialog.
        builder.setNeutralButton(config.cancelButtonId != 0 ? config.cancelButtonId : android.R.string.cancel, (dialog, which) -> {
            later(context);
            if (callback != null) callback.onCancelClicked();
        });
        builder.setOnCancelListener(dialog -> {
            later(context);
            if (callback != null) callback.onCancelClicked();
        });
        builder.show();
    }

    private static void later(Context context) {
        // Both counters restart from now, so the dialog needs the full installDays and launchTimes
        // again: 7 more days and 10 more launches by default.
        installDate = System.currentTimeMillis();
        launchTimes = 0;
        prefs(context).edit().putLong(KEY_INSTALL_DATE, installDate).putInt(KEY_LAUNCH_TIMES, 0).apply();
    }

    private static void setOptOut(Context context) {
        optOut = true;
        // Set in memory too, so shouldShowRateDialog answers false at once, without waiting for
        // another onStart.
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
