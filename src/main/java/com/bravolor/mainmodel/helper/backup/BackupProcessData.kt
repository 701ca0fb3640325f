/*
 * Immutable carrier that passes eight integer counts together as one object, with no defaults,
 * checks or behaviour.
 */
package com.bravolor.mainmodel.helper.backup

class BackupProcessData(
    val favoriteCount: Int,
    val bookmarkCount: Int,
    val bookmarkItemCount: Int,
    val historyCount: Int,
    val addedItemCount: Int,
    val editedItemCount: Int,
    val noteCount: Int,
    val categoryCount: Int,
)
