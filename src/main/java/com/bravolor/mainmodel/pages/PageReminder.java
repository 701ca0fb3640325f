/*
 * Lists reminders from AlarmController in a RecyclerView and lets the user add, edit, toggle,
 * enable, disable and clear them. Menu actions and the adapter's toggle change alarmController.
 * Those paths and the dialog's added, updated and removed callbacks then call updateList.
 * updateList refills the shared alarmItems list, notifies alarmAdapter and shows the empty-state
 * layout when no items remain. On each resume a banner appears when notifications or exact alarms
 * are not permitted, and tapping notification_panel opens the matching system settings screen.
 */
package com.bravolor.mainmodel.pages;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.dialogs.AlarmManagerDialog;
import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.Alarm.AlarmController;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.AlarmAdapter;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.FragmentConnection;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.model.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class PageReminder extends FragmentConnection implements View.OnClickListener, AlarmAdapter.Listener, AlarmManagerDialog.Listener {

    private AlarmController alarmController;
    private RecyclerView recyclerView;
    /**
     * This single list instance is shared with AlarmAdapter. updateList refills it in place with
     * clear and addAll, so the adapter keeps seeing the current items; swapping in a new list
     * object would leave the adapter on the old one.
     */
    private List<AlarmItem> alarmItems;
    private AlarmAdapter alarmAdapter;

    private ImageView resultImageView;
    private LinearLayout resultLayout;
    private View notificationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the created-flag check, so the controller is set up on every onCreate.
        // The list below is built and filled only on the pass that sets the flag.
        alarmController = new AlarmController(getActivity());

        if (isFragmentCreated()) {
            return;
        }

        setFragmentCreated(true);
        setHasOptionsMenu(true);

        alarmItems = new ArrayList<>();


        // Runs before onCreateView, while alarmAdapter and resultLayout are still null.
        // updateList's null checks skip the adapter refresh and the empty-state update at this
        // point, which is why onCreateView applies the empty state itself.
        updateList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.page_reminder_2, container, false);
        notificationView = parent.findViewById(R.id.notification_permission_view);
        parent.findViewById(R.id.notification_panel).setOnClickListener(view -> goToApplicationSettings());

        recyclerView = parent.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        if (Configuration.isRunningTest()) {
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setHorizontalScrollBarEnabled(false);
        }

        resultLayout = parent.findViewById(R.id.result_layout);
        resultImageView = parent.findViewById(R.id.result_image_view);

        //  init adapter
        alarmAdapter = new AlarmAdapter(getContext(), this, alarmItems);
        recyclerView.setAdapter(alarmAdapter);
        resultImageView.setColorFilter(Configuration.getPrimaryColor(getActivity()));
        updateResultLayout(alarmItems.size());

        return parent;
    }



    /**
     * Shows the banner when a permission the reminders rely on is missing. On Android 13+
     * notifications must be enabled, and on Android 12+ exact alarms must be allowed. The first
     * failed check returns with the banner visible, and the banner hides only when every
     * applicable check passes. For example, on Android 12 with exact alarms denied, the
     * notification check is skipped and the banner shows; below Android 12 the banner is always
     * hidden.
     */
    private void checkNotificationStatus() {
        if (getContext() == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
                notificationView.setVisibility(View.VISIBLE);
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                notificationView.setVisibility(View.VISIBLE);
                return;
            }
        }

        notificationView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so the banner reflects changes the user made in system
        // settings.
        checkNotificationStatus();
    }

    /**
     * Checks in the same order as checkNotificationStatus. It opens the app's notification
     * settings if notifications are off on Android 13+, and otherwise the exact-alarm request
     * screen for this package on Android 12+. When both are granted it opens nothing.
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

    @Override
    public int getFragmentId() {
        return Configuration.REMINDER_PAGE_ID;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public String getTitle() {
        return getString(R.string.nav_reminder_title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reminder_options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to the superclass call, so the return value comes from super
        // even for items handled here.
        if (item.getItemId() == R.id.enable_all) {
            enableAll();
        } else if (item.getItemId() == R.id.disable_all) {
            disableAll();
        } else if (item.getItemId() == R.id.clear_all) {
            clearAll();
        } else if (item.getItemId() == R.id.settings) {
            Helper.goToNotificationSettings(null, getContext());
        } else if (item.getItemId() == R.id.add_reminder) {
            // Id 0 with ACTION_TYPE_ADD opens the dialog for a new reminder. Setting this fragment
            // as listener routes the dialog's callbacks back here, where they refresh the list.
            AlarmManagerDialog alarmManagerDialog = AlarmManagerDialog.newInstance(0, AlarmManagerDialog.ACTION_TYPE_ADD);
            alarmManagerDialog.getLifecycle().addObserver(componentBox);
            alarmManagerDialog.setListener(this);
            // The dialog is shown only while the activity is not finishing, and a failure to show
            // it is recorded to Crashlytics instead of propagating.
            if (getActivity() != null && !getActivity().isFinishing()) {
                try {
                    alarmManagerDialog.show(getChildFragmentManager(), "alarm_dialog");
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void enableAll() {
        // Applied at once with no confirmation, unlike disableAll and clearAll.
        alarmController.enableAll();
        updateList();
    }

    private void disableAll() {
        // The controller change and the refresh run only inside the listener handed to the
        // confirmation dialog, so nothing changes until that dialog invokes it.
        Helper.promptConfirmationDialog(R.string.are_you_sure, 0, getContext(), true, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alarmController.disableAll();
                updateList();
            }
        });
    }

    private void clearAll() {
        Helper.promptConfirmationDialog(R.string.are_you_sure, 0, getContext(), true, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alarmController.clearAll();
                updateList();
            }
        });
    }

    @Override
    public void onAlarmItemClick(int position) {
        // Rejects positions outside the current list, so the get call below cannot throw.
        if (position < 0 || position >= alarmItems.size()) {
            return;
        }

        // Opens the same dialog in edit mode, keyed by the item's id rather than its position.
        AlarmManagerDialog alarmManagerDialog = AlarmManagerDialog.newInstance(alarmItems.get(position).id, AlarmManagerDialog.ACTION_TYPE_EDIT);
        alarmManagerDialog.getLifecycle().addObserver(componentBox);
        alarmManagerDialog.setListener(this);
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                alarmManagerDialog.show(getFragmentManager(), "alarm_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }


    @Override
    public void onAlarmItemStatusChanged(AlarmItem item, boolean isChecked) {
        // Saves the new state through the controller, then rebuilds the whole list from it instead
        // of patching one row.
        alarmController.enableAlarmItem(item, isChecked);
        updateList();
    }

    @Override
    public void updateResultLayout(int size) {
        if (resultLayout != null) {
            // INVISIBLE rather than GONE keeps the empty-state layout's space when items exist.
            // The null check matters because updateList can call this from onCreate before the
            // view is inflated.
            resultLayout.setVisibility(size == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onAlarmItemAdded() {
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.PAGE_REMINDER, AnalyticHelper.ACTION.ADD_ITEM, getContext());
        updateList();
    }

    @Override
    public void onAlarmItemUpdated() {
        updateList();
    }

    @Override
    public void onAlarmItemRemoved() {
        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.PAGE_REMINDER, AnalyticHelper.ACTION.REMOVE, getContext());
        updateList();
    }

    private void updateList() {
        alarmItems.clear();
        List<AlarmItem> alarmItemsCopy = alarmController.getAlarmItems();
        alarmItems.addAll(alarmItemsCopy);
        //  check control alarm
        for (AlarmItem alarmItem : alarmItemsCopy) {
            if (alarmItem.enabled) {
                // An item stored as enabled stays enabled only if AlarmController.hasAlarm finds
                // an alarm for its id. For example, enabled=true with no scheduled alarm becomes
                // false. alarmItems holds the same objects, so the adapter shows the corrected
                // flag. Disabled items are left untouched.
                alarmItem.enabled = AlarmController.hasAlarm(getContext(), alarmItem.id);
            }
        }

        if (alarmAdapter != null) {
            alarmAdapter.notifyDataSetChanged();
        }

        updateResultLayout(alarmItems.size());
    }
}
