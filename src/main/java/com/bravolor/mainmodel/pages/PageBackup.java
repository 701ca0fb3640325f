package com.bravolor.mainmodel.pages;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

/**
 * The backup dialog: backs the user's data up and restores it, offline or online.
 */
public class PageBackup extends DialogFragment {
    /** The activity the dialog was opened from. */
    public static Activity activity;

    public static PageBackup newInstance() {
        return new PageBackup();
    }
}
