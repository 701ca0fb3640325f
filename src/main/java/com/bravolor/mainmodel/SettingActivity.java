package com.bravolor.mainmodel;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The settings screen, opened from the drawer and from the update dialog.
 */
public class SettingActivity extends AppCompatActivity {
}
