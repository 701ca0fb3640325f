/*
 * Hands each alarm broadcast to BackupController.run; an intent without an "id" extra passes 0.
 */
package com.bravolor.mainmodel.helper.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the weekly backup alarms BackupController sets and runs the backup their "id" names.
 */
public class BackupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BackupController.run(intent.getIntExtra("id", 0), context);
    }
}
