/*
 * Binds a list of reminders owned by the caller to rows. The adapter keeps the list by reference,
 * so the caller changes it and then notifies the adapter. A row click passes the row position to
 * the Listener, and a switch toggle passes the item and its new state; saving is left to the
 * listener.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.model.R;

import java.text.DateFormatSymbols;
import java.util.List;

/**
 * Rows of the reminders page: time, title and weekdays of each reminder, with its on/off switch.
 */
public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.ViewHolder> {

    public interface Listener {
        void onAlarmItemClick(int position);

        void onAlarmItemStatusChanged(AlarmItem item, boolean isChecked);

        void updateResultLayout(int size);
    }

    private final Context context;
    private final Listener listener;
    /**
     * Shared with the caller, not copied, so the positions reported to the listener index into
     * this same list.
     */
    private final List<AlarmItem> items;

    public AlarmAdapter(Context context, Listener listener, List<AlarmItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.alarm_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AlarmItem item = items.get(position);
        holder.time.setText(item.getHour() + ":" + item.getMinute());
        holder.title.setText(item.title);
        StringBuilder days = new StringBuilder();
        // getShortWeekdays is indexed by the Calendar day constants 1 (Sunday) to 7 (Saturday),
        // with slot 0 empty, so a stored day indexes it directly: 2 gives Monday's short name in
        // the default locale.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        // Days are listed in their stored order and joined by commas, for example "Sun, Mon, Tue"
        // in English; a reminder with no days gets an empty line.
        if (item.selectedDays != null) {
            for (int day : item.selectedDays) {
                days.append(days.length() > 0 ? ", " : "").append(names[day]);
            }
        }
        holder.days.setText(days);
        // The listener is set after the state, so binding doesn't report a change.
        holder.enabled.setOnCheckedChangeListener(null);
        holder.enabled.setChecked(item.enabled);
        // The lambda captures the item bound here, so a toggle reports this instance and not one
        // read again from storage.
        holder.enabled.setOnCheckedChangeListener((view, checked) -> listener.onAlarmItemStatusChanged(item, checked));
        // The position is read at click time, because rows may have moved since binding. It is
        // NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(view -> listener.onAlarmItemClick(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView time, title, days;
        final SwitchCompat enabled;

        ViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.alarm_time);
            title = view.findViewById(R.id.alarm_title);
            days = view.findViewById(R.id.alarm_days);
            enabled = view.findViewById(R.id.alarm_switch);
        }
    }
}
