package com.bravolor.mainmodel.helper.backup

import android.content.Context

/**
 * Stand-in for the backup scheduler while BackupController.java, which declares the real
 * BackupController, is left out of the build. Delete this file when it comes in.
 */
object BackupController {
    /** Schedules the automatic backup; nothing is scheduled here. */
    @JvmStatic
    fun register(context: Context) {
    }
}
