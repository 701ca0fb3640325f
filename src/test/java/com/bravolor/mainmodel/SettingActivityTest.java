package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.LanguageManager;
import com.bravolor.mainmodel.pages.DialogTextToSpeech;
import com.bravolor.model.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: each choice made on it is what Configuration reads back. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity activity;

    @Before
    public void setUp() {
        Configuration.reset();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private PreferenceFragmentCompat fragment() {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Does what a tap on the preference or on a list entry does. */
    private void choose(int keyRes, Object value) {
        Preference preference = fragment().findPreference(activity.getString(keyRes));
        if (!preference.callChangeListener(value)) return;
        if (preference instanceof ListPreference) ((ListPreference) preference).setValue((String) value);
        else ((TwoStatePreference) preference).setChecked((Boolean) value);
    }

    @Test
    public void switchesAndListsAreReadByConfigurationAndRelaunchTheMainScreen() {
        choose(R.string.key_font_size, "3");
        assertEquals(android.R.style.TextAppearance_Large, Configuration.getTextAppearance(activity));
        choose(R.string.key_screen_orientation, "2");
        assertEquals(Configuration.ORIENTATION_ALWAYS_PORTRAIT, Configuration.getScreenOrientation(activity));

        choose(R.string.key_show_tab, false);
        choose(R.string.key_show_pages_on_navbar, false);
        choose(R.string.key_quick_search, false);
        choose(R.string.key_quick_add, false);
        choose(R.string.key_word_of_the_day, false);
        choose(R.string.key_confirmation_dialog, false);
        choose(R.string.key_search_in_clipboard, true);
        assertFalse(Configuration.showTab(activity));
        assertFalse(Configuration.showPagesInNavigationMenu(activity));
        assertFalse(Configuration.isQuickSearchEnabled(activity));
        assertFalse(Configuration.isQuickAddEnabled(activity));
        assertFalse(Configuration.isWordOfTheDayEnabled(activity));
        assertFalse(Configuration.isDisplayConfirmationDialogEnabled(activity));
        assertTrue(Configuration.isSearchInClipboardEnabled(activity));
        assertTrue(Configuration.recreateActivity(activity));
        assertFalse(Configuration.isNightModeChanged(activity));
    }

    @Test
    public void startPageSpeechSpeedAndLanguageAreWrittenThroughConfiguration() {
        choose(R.string.key_tts_speed, "FAST");
        assertEquals(DialogTextToSpeech.Speed.FAST, Configuration.getTtsSpeed(activity));
        choose(R.string.key_default_start_page, String.valueOf(Configuration.FAVORITE_PAGE_ID));
        assertEquals(Configuration.FAVORITE_PAGE_ID, Configuration.getDefaultStartPage(activity));
        choose(R.string.key_ui_language, "ru");
        assertEquals("ru", LanguageManager.getLanguage(activity));
        assertTrue(Configuration.recreateActivity(activity));
    }
}
