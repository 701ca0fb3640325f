/*
 * Hosts the dictionary list fragment under a toolbar coloured with the primary colour. onCreate
 * applies the night or day theme before super.onCreate and shows the up arrow only when the
 * starting intent asks for it. It sets the title and status bar colour, then adds the list
 * fragment once, keyed by a tag. Pressing up finishes the activity, and attachBaseContext applies
 * the chosen language to its resources.
 */
package com.bravolor.mainmodel;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.LanguageContextWrapper;
import com.bravolor.mainmodel.helper.LanguageManager;

public class DictionaryListActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that everything inflated afterwards uses it.
        Configuration.setTheme(Configuration.isNightModeEnabled(getApplicationContext()), this);
        super.onCreate(savedInstanceState);
        setContentView(com.bravolor.model.R.layout.activity_dictionaries);
        Toolbar toolbar = findViewById(com.bravolor.model.R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Configuration.getPrimaryColor(this));
        // The up arrow appears only when the "enable_back_button" extra exists and is true; an
        // intent without the extra, or with false, hides it.
        if (getIntent().hasExtra("enable_back_button") && getIntent().getExtras().getBoolean("enable_back_button")) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
        // With the toolbar installed as action bar, this title replaces the activity label shown
        // there.
        setTitle(getString(com.bravolor.model.R.string.toolbar_apps));
        getWindow().setStatusBarColor(Configuration.getPrimaryColor(this));

        FrameLayout frameLayout = findViewById(com.bravolor.model.R.id.frame_layout);
        DictionaryListFragment dictionaryListFragment;
        // After recreation the fragment manager restores the tagged fragment itself, so adding
        // only when the tag is absent avoids stacking a second list.
        if (getSupportFragmentManager().findFragmentByTag("dictionary_list_fragment") == null) {
            dictionaryListFragment = new DictionaryListFragment();
            getSupportFragmentManager().beginTransaction().add(frameLayout.getId(), dictionaryListFragment, "dictionary_list_fragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            // The home id is the up arrow; finish closes this screen and returns to whichever
            // activity started it.
            case android.R.id.home:
                finish();
                return true;

        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        LanguageManager.init(newBase);
        // The wrapped context carries the language from LanguageManager, so strings load in that
        // language.
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase, LanguageManager.getLanguage(newBase)));
    }
}
