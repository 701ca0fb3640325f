package com.bravolor.mainmodel.dialogs

import android.content.Context
import androidx.fragment.app.DialogFragment

/**
 * The word-of-the-day dialog, shown on start once a day and from the drawer.
 */
class WordOfTheDayDialogKt : DialogFragment() {
    companion object {
        /** Whether the dialog is due on this start. */
        fun shouldShow(context: Context): Boolean = false

        fun newInstance(): WordOfTheDayDialogKt = WordOfTheDayDialogKt()
    }
}
