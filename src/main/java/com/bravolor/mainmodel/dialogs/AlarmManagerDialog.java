/*
 * Builds an AlertDialog around alarm_manager_dialog: onCreateDialog picks the item, loads it into
 * the views and wires the buttons to save and remove. An edit id is looked up in AlarmController.
 * When adding, or when that id is not found, a new item at the current time is made instead. The
 * adding flag set there chooses the title, the delete button and the event save reports. The
 * listener is a plain field, not part of the arguments, so a dialog the framework recreates has
 * none until setListener is called again.
 */
package com.bravolor.mainmodel.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravolor.mainmodel.helper.Alarm.AlarmController;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.Alarm.AlarmSource;
import com.bravolor.model.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Adds a reminder, or edits or deletes the one of the given id: its time, weekdays, title and
 * where its words come from. The listener is told what was done.
 */
public class AlarmManagerDialog extends DialogFragment {
    /**
     * Any action type other than ACTION_TYPE_EDIT acts as add.
     */
    public static final int ACTION_TYPE_ADD = 0;
    public static final int ACTION_TYPE_EDIT = 1;

    private static final String ARG_ALARM_ID = "alarm_id";
    private static final String ARG_ACTION_TYPE = "action_type";

    public interface Listener {
        void onAlarmItemAdded();

        void onAlarmItemUpdated();

        void onAlarmItemRemoved();
    }

    private Listener listener;
    private AlarmController alarmController;
    private AlarmItem alarmItem;
    private boolean adding;

    /**
     * Kept in the arguments bundle so they survive recreation; alarmId is read only for
     * ACTION_TYPE_EDIT.
     */
    public static AlarmManagerDialog newInstance(int alarmId, int actionType) {
        AlarmManagerDialog dialog = new AlarmManagerDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_ALARM_ID, alarmId);
        args.putInt(ARG_ACTION_TYPE, actionType);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Made on each dialog creation and used later by save and remove.
        alarmController = new AlarmController(requireContext());
        if (requireArguments().getInt(ARG_ACTION_TYPE) == ACTION_TYPE_EDIT) {
            alarmItem = alarmController.getAlarmItem(requireArguments().getInt(ARG_ALARM_ID));
        }
        adding = alarmItem == null;
        if (adding) {
            Calendar now = Calendar.getInstance();
            alarmItem = alarmController.newAlarmItem(getString(R.string.reminder_default_title),
                    now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        }

        View view = getLayoutInflater().inflate(R.layout.alarm_manager_dialog, null);
        TimePicker timePicker = view.findViewById(R.id.time_picker);
        // The picker follows the device's 12 or 24-hour setting, but setCurrentHour always takes 0
        // to 23.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(requireContext()));
        timePicker.setCurrentHour(alarmItem.hour);
        timePicker.setCurrentMinute(alarmItem.minute);
        EditText title = view.findViewById(R.id.alarm_title);
        title.setText(alarmItem.title);

        // One check box per weekday, tagged with its Calendar.DAY_OF_WEEK value.
        LinearLayout daysLayout = view.findViewById(R.id.days_layout);
        // getShortWeekdays is indexed by the Calendar constants, SUNDAY 1 to SATURDAY 7 with index
        // 0 unused, so names[day] labels each box.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            CheckBox box = new CheckBox(requireContext());
            box.setText(names[day]);
            // save reads every child of daysLayout as a CheckBox and takes its tag as the day, so
            // nothing else may sit in that layout.
            box.setTag(day);
            // A null selectedDays shows no day checked.
            box.setChecked(alarmItem.selectedDays != null && alarmItem.selectedDays.contains(day));
            daysLayout.addView(box);
        }

        RadioGroup sourceGroup = view.findViewById(R.id.source_group);
        // Any source other than the three named ones selects the random button.
        switch (alarmItem.getSourceSet().source()) {
            case Favorite: sourceGroup.check(R.id.source_favorite); break;
            case History: sourceGroup.check(R.id.source_history); break;
            case Bookmark: sourceGroup.check(R.id.source_bookmark); break;
            default: sourceGroup.check(R.id.source_random);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(adding ? R.string.reminder_add : R.string.reminder_edit)
                .setView(view)
                .setPositiveButton(R.string.reminder_save, (dialog, which) ->
                        save(timePicker, title, daysLayout, sourceGroup.getCheckedRadioButtonId()))
                .setNegativeButton(android.R.string.cancel, null);
        // Delete is offered only for an item that already existed.
        if (!adding) {
            builder.setNeutralButton(R.string.reminder_delete, (dialog, which) -> remove());
        }
        return builder.create();
    }

    private void save(TimePicker timePicker, EditText title, LinearLayout daysLayout, int sourceId) {
        // getCurrentHour gives 0 to 23 whatever the display format.
        alarmItem.hour = timePicker.getCurrentHour();
        alarmItem.minute = timePicker.getCurrentMinute();
        String text = title.getText().toString().trim();
        // A blank or whitespace-only title falls back to the default title.
        alarmItem.title = text.isEmpty() ? getString(R.string.reminder_default_title) : text;
        // Rebuilt from the boxes on each save, so the stored days are exactly those ticked;
        // ticking Monday and Friday stores 2 and 6.
        alarmItem.selectedDays.clear();
        for (int i = 0; i < daysLayout.getChildCount(); i++) {
            CheckBox box = (CheckBox) daysLayout.getChildAt(i);
            if (box.isChecked()) alarmItem.selectedDays.add((Integer) box.getTag());
        }
        if (sourceId == R.id.source_favorite) {
            alarmItem.sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmFavoriteSet());
        } else if (sourceId == R.id.source_history) {
            alarmItem.sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmHistorySet());
        } else if (sourceId == R.id.source_bookmark) {
            alarmItem.sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmBookmarkSource());
        } else if (alarmItem.getSourceSet().getRandomSet() == null) {
            alarmItem.sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmRandomSource(2));
        }
        // Stored before the listener is told, so a listener that rereads alarms sees the change.
        alarmController.saveAlarmItem(alarmItem);
        if (listener != null) {
            if (adding) {
                listener.onAlarmItemAdded();
            } else {
                listener.onAlarmItemUpdated();
            }
        }
    }

    private void remove() {
        // Removed by id before the listener is told.
        alarmController.removeAlarmItem(alarmItem.id);
        if (listener != null) listener.onAlarmItemRemoved();
    }
}
