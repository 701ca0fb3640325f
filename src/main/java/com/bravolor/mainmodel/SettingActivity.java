/*
 * Hosts one SettingFragment in a toolbar screen tinted with the stored primary colour. The
 * fragment inflates the preference tree and hides rows whose feature Configuration reports as
 * unsupported. It also adds the colour row in code and fills the language, speed and start page
 * lists. Rows with their own change listener write through Configuration. Every keyed row that the
 * framework stores also reaches onSharedPreferenceChanged, which calls Configuration.reset and
 * sets the recreate flag.
 */
package com.bravolor.mainmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;

import com.bravolor.mainmodel.dialogs.TabVisibilityManager;
import com.bravolor.mainmodel.extension.ColorHorizontalScrollView;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.LanguageContextWrapper;
import com.bravolor.mainmodel.helper.LanguageManager;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.pages.DialogTextToSpeech;
import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The settings screen, opened from the drawer and from the update dialog. The switches and lists
 * of R.xml.setting_preference are kept in the default store, where Configuration reads them; the
 * colour, interface language, speech speed and start page are written through Configuration. A
 * change sets the recreate flag (and a night-mode change its own flag), so MainActivity relaunches
 * with it when the user comes back.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * Static nested, so the framework can recreate it without an enclosing activity instance.
     */
    public static class SettingFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.setting_preference);
            Context context = requireContext();

            // Each key looked up here must exist in setting_preference, since the result is used
            // without a null check.
            findPreference(getString(R.string.key_quick_search))
                    .setVisible(Configuration.isSupportExternalSearchWord(context));
            findPreference(getString(R.string.key_quick_add)).setVisible(Configuration.isSupportAddWord(context)
                    && Configuration.isSupportExternalAddWord(context));
            findPreference(getString(R.string.key_recent_searches))
                    .setVisible(Configuration.isSupportRecentSearches(context));
            findPreference("backup_settings").setVisible(Configuration.isSupportBackup(context));

            // Added to the appearance group, which must be a PreferenceGroup. The row has no key,
            // so nothing is stored and onSharedPreferenceChanged never sees it; its own listener
            // alone applies the choice.
            ColorPreference color = new ColorPreference(context);
            color.setTitle(R.string.setting_primary_color);
            ((PreferenceGroup) findPreference("appearance")).addPreference(color);
            color.setOnPreferenceChangeListener((preference, index) -> {
                // index is the swatch position passed through callChangeListener, boxed as an
                // Integer.
                Configuration.setPrimaryColor(requireActivity(), (Integer) index);
                Configuration.setActivityRecreate(requireActivity(), true);
                // recreate reruns onCreate, which repaints the toolbar and status bar with the new
                // colour.
                requireActivity().recreate();
                return true;
            });

            // Titles and values are parallel arrays, so both lists must share order and length;
            // setValue then marks the entry whose value equals the current language.
            ListPreference language = findPreference(getString(R.string.key_ui_language));
            language.setEntries(Configuration.getUILanguageTitles(context));
            language.setEntryValues(Configuration.getUIAvailableLanguagesList(context));
            language.setValue(LanguageManager.getLanguage(context));
            language.setOnPreferenceChangeListener((preference, value) -> {
                Configuration.setApplicationLanguage(context, (String) value);
                Configuration.setActivityRecreate(requireActivity(), true);
                // recreate reruns attachBaseContext, which wraps the new activity in the chosen
                // language.
                requireActivity().recreate();
                return true;
            });

            ListPreference speed = findPreference(getString(R.string.key_tts_speed));
            speed.setVisible(Configuration.isTtsSupport(context));
            // Shown through Speed's toString and read back with valueOf, so the XML entry values
            // must match Speed's constant names exactly.
            speed.setValue(Configuration.getTtsSpeed(context).toString());
            speed.setOnPreferenceChangeListener((preference, value) -> {
                Configuration.saveTtsSpeed(requireActivity(), DialogTextToSpeech.Speed.valueOf((String) value));
                return true;
            });

            // The start page is one of the tabs MainActivity shows.
            List<String> titles = new ArrayList<>();
            // Filled in step with titles, so index i of both lists names the same tab.
            List<String> ids = new ArrayList<>();
            for (int id : TabVisibilityManager.PAGE_IDS) {
                // A tab must be both available and visible; with PAGE_IDS 1, 2, 3 and tab 2
                // hidden, the list offers 1 and 3.
                if (TabVisibilityManager.isAvailable(requireActivity(), id) && TabVisibilityManager.isVisible(context, id)) {
                    titles.add(getString(TabVisibilityManager.title(id)));
                    ids.add(String.valueOf(id));
                }
            }
            ListPreference startPage = findPreference(getString(R.string.key_default_start_page));
            startPage.setEntries(titles.toArray(new String[0]));
            startPage.setEntryValues(ids.toArray(new String[0]));
            // If the stored start page is not among the offered ids, no entry shows as selected.
            startPage.setValue(String.valueOf(Configuration.getDefaultStartPage(context)));
            startPage.setOnPreferenceChangeListener((preference, value) -> {
                Configuration.setDefaultStartPage(context, Integer.parseInt((String) value));
                return true;
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered only from onResume, so the setValue calls made while the screen was built
            // in onCreatePreferences are not handled as user changes; onPause removes it again.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the keys of this screen; others in the same store are the app's own flags.
            if (findPreference(key) == null) return;
            // Keyed list rows that have their own listener also arrive here once their value is
            // stored, so they too get the reset and the recreate flag.
            Configuration.reset();
            Configuration.setActivityRecreate(requireActivity(), true);
            // Only night mode recreates this screen at once, so onCreate applies the new theme;
            // other keys wait for MainActivity's relaunch.
            if (getString(R.string.key_night_mode).equals(key)) {
                Configuration.setNightModeChanged(true, requireContext());
                requireActivity().recreate();
            }
        }
    }

    /**
     * The primary colour row: the primarycolors palette as a strip of swatches; a tap reports the
     * swatch's index to the change listener.
     */
    public static class ColorPreference extends Preference {

        public ColorPreference(Context context) {
            super(context);
            setLayoutResource(R.layout.preference_primary_color);
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);
            // The layout must hold a ColorHorizontalScrollView with this id, since the result is
            // cast and used directly.
            ColorHorizontalScrollView view = (ColorHorizontalScrollView) holder.findViewById(R.id.color_scroll_view);
            // A recycled view keeps its colours, so the palette is parsed only once per view.
            // Color.parseColor throws on an unreadable entry, so each palette string must be a
            // colour such as #RRGGBB.
            if (view.getColorsReference() == null) {
                String[] colors = DictionaryConfiguration.getResource().getStringArray(getContext(), R.array.primarycolors);
                int[] values = new int[colors.length];
                for (int i = 0; i < colors.length; i++) values[i] = Color.parseColor(colors[i]);
                view.setColorsReference(values);
            }
            // Set on every bind so that swatch taps go to the preference now bound; the Kotlin
            // callback must return Unit, hence Unit.INSTANCE.
            view.setOnChangeListener((index, response) -> {
                callChangeListener(index);
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before any view is inflated.
        Configuration.setTheme(Configuration.isNightModeEnabled(getApplicationContext()), this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.setting_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.setting_title);
        // Read on every create, so after a colour change recreate shows the new tint.
        toolbar.setBackgroundColor(Configuration.getPrimaryColor(this));
        getWindow().setStatusBarColor(Configuration.getPrimaryColor(this));

        // After recreation the framework restores the existing fragment, so adding one again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate. init comes before getLanguage is read, and the wrapped context
        // makes this activity's resource lookups use that language.
        LanguageManager.init(newBase);
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase, LanguageManager.getLanguage(newBase)));
    }
}
