/*
 * Shows a backup settings screen whose entries come from the backup_preference XML, inside a
 * themed activity. onCreate applies the day or night theme, inflates the layout and makes the
 * toolbar the action bar with an up arrow. It then colours the toolbar and status bar with the
 * primary colour and puts a new preference fragment into the content frame. attachBaseContext
 * wraps the base context in the chosen language before any resources are read.
 */
package com.bravolor.mainmodel;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.LanguageContextWrapper;
import com.bravolor.mainmodel.helper.LanguageManager;

public class BackupActivity extends AppCompatActivity {

    private Toolbar toolbar;
    public static class BackupActivityFragment extends PreferenceFragmentCompat{

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // rootKey is not passed on, so the whole preference hierarchy from the resource is
            // shown.
            addPreferencesFromResource(com.bravolor.model.R.xml.backup_preference);
        }
    }

    private BackupActivityFragment backupActivityFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set night/day theme
        if (Configuration.isNightModeEnabled(getApplicationContext())) {
            // Both branches only forward the stored night-mode flag, so this behaves like passing
            // the flag directly.
            Configuration.setTheme(true,BackupActivity.this);
        } else {
            Configuration.setTheme(false,BackupActivity.this);
        }
        setContentView(com.bravolor.model.R.layout.activity_backup);
        toolbar = findViewById(com.bravolor.model.R.id.setting_toolbar);



        // The toolbar must become the action bar before getSupportActionBar is called, so the
        // settings below apply to this toolbar.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        int color = Configuration.getPrimaryColor(this);
        toolbar.setBackgroundColor(color);
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status bar colour only shows once translucent status is off and system bar
        // backgrounds are drawn by the window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Configuration.getPrimaryColor(this));

        backupActivityFragment = new BackupActivityFragment();
        // replace removes whatever fragment the frame holds, including one restored after
        // recreation, and installs a fresh one.
        getSupportFragmentManager().beginTransaction().replace(com.bravolor.model.R.id.content_frame, backupActivityFragment).commit();


    }
    @Override
    protected void attachBaseContext(Context newBase) {
        LanguageManager.init(newBase);
        // The language is read from the unwrapped context after init, and the wrapped context is
        // what this activity's resources then use.
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase, LanguageManager.getLanguage(newBase)));
    }
}
