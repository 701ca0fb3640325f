/*
 * Shows a page for adding the app's TrainingWidget to the home screen and a banner for missing
 * notification or exact-alarm permissions. onCreateView wires the add button to addWidget and the
 * banner to goToApplicationSettings. On each resume, checkNotificationStatus decides whether the
 * banner is shown, using the same checks and order as PageReminder.
 */
package com.bravolor.mainmodel.pages;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.mainmodel.widget.TrainingWidget;
import com.bravolor.model.R;
import com.bravolor.model.databinding.PageWidgetBinding;

public class PageWidget extends FragmentConnection {

    /**
     * Assigned in onCreateView, and read later by checkNotificationStatus.
     */
    PageWidgetBinding binding;

    public static Fragment newInstance() {
        return new PageWidget();
    }

    public static void finish() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFragmentCreated()) {
            return;
        }

        // A set created-flag returns early, so setHasOptionsMenu runs only on the pass that sets
        // it.
        setFragmentCreated(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated from getLayoutInflater() with no container. The fragment manager attaches the
        // returned root.
        binding = PageWidgetBinding.inflate(getLayoutInflater());
        binding.notificationPanel.setOnClickListener(v -> goToApplicationSettings());
        binding.addWidget.setOnClickListener(v -> addWidget());
        return binding.getRoot();
    }

    @Override
    public int getFragmentId() {
        return Configuration.APP_WIDGET_PAGE_ID;
    }

    @Override
    public String getTitle() {
        return getString(R.string.nav_widget_title);
    }

    /**
     * Asks the launcher to pin the app's widget; where it can't (before Android 8), opens the
     * system widget picker with EXTRA_APPWIDGET_ID fixed at 0.
     */
    private void addWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
        // Pinning is used only when the API level allows it and the launcher reports support.
        // Otherwise, even on Android 8+, the picker fallback below runs. The null extras and
        // callback mean nothing is reported back to this page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
            appWidgetManager.requestPinAppWidget(new ComponentName(getContext(), TrainingWidget.class), null, null);
            return;
        }
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        int appWidgetId = 0;
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startActivity(intent);
    }

    /**
     * The order matches checkNotificationStatus: missing notification permission on Android 13+
     * wins over the exact-alarm check on Android 12+. When both are granted, nothing opens.
     */
    private void goToApplicationSettings() {
        if (getContext() == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
                startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName()));
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                startActivity(new Intent(
                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Uri.parse("package:" + getContext().getPackageName())));
            }
        }
    }

    /**
     * Toggles binding.notificationPanel, the same view whose click calls goToApplicationSettings.
     * Below Android 12 both checks are skipped and the panel is always hidden.
     */
    private void checkNotificationStatus() {
        if (getContext() == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
                binding.notificationPanel.setVisibility(View.VISIBLE);
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                binding.notificationPanel.setVisibility(View.VISIBLE);
                return;
            }
        }

        binding.notificationPanel.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The recheck picks up permission changes made in system settings. binding is already set
        // here because onCreateView runs before onResume.
        checkNotificationStatus();
    }
}
