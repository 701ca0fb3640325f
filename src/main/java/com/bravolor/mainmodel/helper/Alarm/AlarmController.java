package com.bravolor.mainmodel.helper.Alarm;

import android.content.Context;

/**
 * Keeps the reminder alarms and registers them with the system.
 */
public class AlarmController {

    public AlarmController(Context context) {
    }

    /** Repairs alarms stored by older versions. */
    public static void fixAlarmsBug(Context context) {
    }

    /** Adds the default reminder on the first start. */
    public static void initAlarmsFirstTime(Context context) {
    }

    /** Registers every enabled alarm with the system. */
    public static void registerAlarms(Context context, boolean force) {
    }

    /** The alarm of this id, or null. */
    public AlarmItem getAlarmItem(int id) {
        return null;
    }
}
