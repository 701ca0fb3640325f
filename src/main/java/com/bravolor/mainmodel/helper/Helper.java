/*
 * Static helpers shared across screens, with no state of their own beyond values stored through
 * Configuration. Startup code passes one ShowedResult through steps such as initWhatsNewDialog so
 * later steps can see whether a dialog already appeared. Every outgoing intent goes through start,
 * which logs and drops ActivityNotFoundException, except the store-app attempt in rateApp, which
 * must see that exception to fall back to the browser. showDialog and showWhatsNewDialog return
 * early for a null or finishing activity, so callers need not check.
 */
package com.bravolor.mainmodel.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bravolor.model.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import timber.log.Timber;

/**
 * Shared helpers: dialogs and snack messages, intents to other apps (mail, share, store,
 * settings), device and network checks, theme colours, resources by name and entry-body
 * decompression.
 */
public class Helper {
    /**
     * Preference keys under which Configuration.getLastValue and setLastValue keep the last
     * version seen by the what's-new check and the launch count for the rate prompt.
     */
    private static final String KEY_WHATS_NEW_VERSION = "whats_new_version";
    private static final String KEY_RATE_LAUNCH_TIMES = "rate_launch_times";

    /**
     * Whether a startup dialog has been shown, passed between the startup steps so only one
     * dialog shows per start.
     */
    public static class ShowedResult {
        /**
         * Mutable so one instance can be passed through several startup steps and updated by each.
         */
        private boolean showed;

        public ShowedResult(boolean showed) {
            this.showed = showed;
        }

        public boolean isShowed() {
            return showed;
        }

        public void setShowed(boolean showed) {
            this.showed = showed;
        }
    }

    /**
     * Inflates a gzip-compressed entry body and returns it as UTF-8 text.
     */
    public static String decompress(byte[] compressed) throws Exception {
        // Input that is not valid gzip makes the constructor or a read throw, and the exception
        // reaches the caller; the stream is closed either way.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            // Bytes are decoded as UTF-8 only after all have been read, so a multi-byte character
            // split across two 4096-byte reads is still decoded whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The string resource of that name, or "" when there is none.
     */
    public static String getStringResourceByName(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, which maps to the empty string instead of
        // an exception from getString.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static int getColorFromAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Resolves a theme attribute to a colour: 0 when the theme lacks it, the default colour of
        // the referenced colour resource when it points to one, otherwise the raw value such as a
        // literal colour.
        if (!context.getTheme().resolveAttribute(attr, value, true)) return 0;
        if (value.resourceId != 0) {
            return ContextCompat.getColorStateList(context, value.resourceId).getDefaultColor();
        }
        return value.data;
    }

    /**
     * The theme's primary text colour.
     */
    public static int getPrimaryTextColor(Context context) {
        return getColorFromAttr(context, android.R.attr.textColorPrimary);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        // Null or empty names are answered without asking the package manager; any other name
        // counts as installed exactly when getPackageInfo finds it.
        if (packageName == null || packageName.isEmpty()) return false;
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when the service is missing, when there is no active network, or when the active
        // one is not connected yet.
        return info != null && info.isConnected();
    }

    public static boolean isEmulator() {
        // True when any one of these build-field tests matches.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    public static void showDialog(Activity activity, String title, String message,
                                  DialogInterface.OnClickListener listener) {
        // A finishing activity gets no dialog, since its window is going away.
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Asks before an action and runs the listener on OK. Unless force is set, the question is
     * skipped (and the action run at once) when the user turned confirmation dialogs off.
     * titleResId 0 means no title.
     */
    public static void promptConfirmationDialog(int messageResId, int titleResId, Context context,
                                                boolean force, boolean cancelable,
                                                DialogInterface.OnClickListener listener) {
        if (context == null) return;
        if (!force && !Configuration.isDisplayConfirmationDialogEnabled(context)) {
            // With confirmations off, the listener runs at once with a null dialog, so listeners
            // must not rely on the dialog argument.
            listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            return;
        }
        // Cancel only dismisses; the listener is not told about it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(messageResId)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null);
        if (titleResId != 0) builder.setTitle(titleResId);
        builder.show();
    }

    public static void showSnackMessage(View view, int messageResId, Snackbar.Callback callback) {
        if (view == null) return;
        Snackbar snackbar = Snackbar.make(view, messageResId, Snackbar.LENGTH_SHORT);
        if (callback != null) snackbar.addCallback(callback);
        snackbar.show();
    }

    /**
     * Shows the what's-new dialog once after an install or an update, as configured, and records
     * in result whether it showed.
     */
    public static void initWhatsNewDialog(Activity activity, ShowedResult result) {
        int current = Configuration.getInternalVersionNumber(activity);
        // -1 marks a first run, when no version has been stored yet.
        int last = Configuration.getLastValue(activity, KEY_WHATS_NEW_VERSION, -1);
        // The current version is stored before deciding, so the dialog shows at most once per
        // version, even if it is dismissed at once.
        Configuration.setLastValue(activity, KEY_WHATS_NEW_VERSION, current);
        // Example: stored 3 and current 5 is an update and shows when configured for updates;
        // stored 5 and current 5 shows nothing; nothing stored follows the install setting.
        boolean show = last < 0 ? Configuration.showWhatsNewDialogOnInstallStartup(activity)
                : last < current && Configuration.showWhatsNewDialogOnUpdateStartup(activity);
        if (show) showWhatsNewDialog(activity);
        result.setShowed(show);
    }

    public static void showWhatsNewDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.action_whats_new)
                .setMessage(Html.fromHtml(activity.getString(R.string.whats_new_message)))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Counts this launch and tells whether the app has been installed for at least installDays
     * days and launched at least launchTimes times.
     */
    public static boolean shouldShowRateDialog(Context context, int installDays, int launchTimes) {
        // The launch is counted on every call, before any other check, so this belongs once per
        // launch; a failed package lookup still keeps the new count.
        int launches = Configuration.getLastValue(context, KEY_RATE_LAUNCH_TIMES, 0) + 1;
        Configuration.setLastValue(context, KEY_RATE_LAUNCH_TIMES, launches);
        long installTime;
        try {
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // Whole days since first install, rounded down: 36 hours gives 1, so installDays 2 is not
        // reached yet.
        long days = (System.currentTimeMillis() - installTime) / (24L * 60 * 60 * 1000);
        // Example: with installDays 3 and launchTimes 5 the answer turns true on the fifth or a
        // later launch once 3 full days have passed.
        return days >= installDays && launches >= launchTimes;
    }

    /**
     * Opens a mail to the developer; the subject is the app name, followed by subject if given.
     */
    public static void contact(Activity activity, String subject) {
        String title = activity.getString(R.string.app_name);
        // Example: subject "Feedback" gives "<app name> - Feedback"; a null or empty subject gives
        // the app name alone.
        if (subject != null && !subject.isEmpty()) title += " - " + subject;
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Configuration.getDeveloperContactEmail(activity)));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        start(activity, intent);
    }

    /**
     * Shares a recommendation of the app with its store link; source names the place it was
     * shared from.
     */
    public static void share(Activity activity, String source) {
        Timber.v("share app from %s", source);
        // The share text resource takes the app name as its argument, and -1 leaves out chooser
        // title and subject.
        share(activity.getString(R.string.share_app_text, activity.getString(R.string.app_name)), -1, -1, activity);
    }

    public static void share(String text, Activity activity) {
        share(text, -1, -1, activity);
    }

    /**
     * Shares text through the system chooser, followed by the app's store link when configured.
     * chooserTitleResId and subjectResId are string resources; -1 leaves them out.
     */
    public static void share(String text, int chooserTitleResId, int subjectResId, Activity activity) {
        if (activity == null) return;
        // The link follows a blank line and is the configured store URL or the package-based
        // default from storeUrl.
        if (Configuration.includeAppLinkOnShareData(activity)) text += "\n\n" + storeUrl(activity);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (subjectResId != -1) intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(subjectResId));
        // Without a title resource the chooser is titled with share_via.
        String title = activity.getString(chooserTitleResId != -1 ? chooserTitleResId : R.string.share_via);
        start(activity, Intent.createChooser(intent, title));
    }

    /**
     * Opens the app's page in the store app, or in the browser when there is no store app.
     */
    public static void rateApp(Activity activity) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            // Started directly rather than through start, so a missing store app throws here and
            // the browser page opens instead.
            activity.startActivity(market);
        } catch (ActivityNotFoundException e) {
            start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl(activity))));
        }
    }

    /**
     * Opens the system notification settings of the app, or of one of its channels.
     */
    public static void goToNotificationSettings(String channelId, Context context) {
        Intent intent;
        // Per-app and per-channel notification screens exist from Android O; older versions open
        // the app's details page and ignore channelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(channelId != null ? Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
                    : Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            if (channelId != null) intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        }
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    private static String storeUrl(Context context) {
        String url = Configuration.getAppStoreUrl(context);
        // An empty configured URL falls back to store_url_prefix followed by the package name.
        return url.isEmpty() ? context.getString(R.string.store_url_prefix) + context.getPackageName() : url;
    }

    private static void start(Context context, Intent intent) {
        try {
            // ActivityNotFoundException is logged and dropped, so a missing target app does not
            // crash the caller; other exceptions pass through.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "no app for %s", intent);
        }
    }
}
