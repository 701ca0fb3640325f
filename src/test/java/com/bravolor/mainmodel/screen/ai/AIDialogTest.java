/*
 * Exercises the description panel's AI item from the app's start. start sets up
 * DictionaryConfiguration with an AppUnit, builds the activity and opens item 3 in the panel. ask
 * taps the AI item and polls the "ai_dialog" fragment, idling the main looper and sleeping 50 ms
 * between looks, until its message is no longer the waiting text; it then dismisses the dialog.
 * The first test checks that the terms appear once only. The second switches to a custom service
 * through Firebase Remote Config defaults and a system property that points at a local AIServer,
 * and tearDown puts both back.
 */
package com.bravolor.mainmodel.screen.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.pages.PageHost;
import com.bravolor.model.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.AIServer;

/** From the app's start: a word's AI item shows the terms once, then the answer or a clarified error. */
@RunWith(RobolectricTestRunner.class)
public class AIDialogTest {
    private MainActivity activity;

    /** Starts the app and opens "horse" (id 3) in the description panel. */
    private void start() {
        DictionaryConfiguration.init(RuntimeEnvironment.getApplication(), new AppUnit(""));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.showDescription(3);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the panel's AI item; returns the AI dialog's text once it is no longer waiting. */
    private String ask() throws InterruptedException {
        PageHost.tap(activity, DescriptionToolbarHelper.ID_AI);
        String waiting = activity.getString(R.string.ai_waiting);
        // Up to 100 looks 50 ms apart, roughly 5 seconds, before failing with "no answer".
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AIDialog dialog = (AIDialog) activity.getSupportFragmentManager().findFragmentByTag("ai_dialog");
            String text = message(dialog.requireDialog());
            if (!text.equals(waiting)) {
                // Dismissed so that the next ask opens a new dialog.
                dialog.dismiss();
                return text;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer");
    }

    private static String message(Dialog dialog) {
        // Both the AI dialog and the terms dialog carry their text in android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @After
    public void tearDown() {
        // Returns to the default service so later tests are not pointed at the custom one.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("use_custom_ai_service", false));
        System.clearProperty("ai.service.url");
    }

    @Test
    public void termsFirstThenTheModelsAnswer() throws InterruptedException {
        start();
        String answer = ask();
        // With the default service, the answer starts with "local-model" and holds both the word
        // and its other-language string.
        assertTrue(answer, answer.startsWith("local-model") && answer.contains("horse") && answer.contains("лошадь"));
        // After the first ask, the latest dialog is the terms dialog, whose text ends with the
        // contact address from the resources.
        String terms = message(ShadowDialog.getLatestDialog());
        assertTrue(terms, terms.startsWith("To answer, the word") && terms.endsWith(activity.getString(R.string.contact_developer_email)));

        // Clears the record of shown dialogs, so the count afterwards covers only the second ask;
        // a count of 1 means the terms were not shown again.
        ShadowDialog.reset();
        ask();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void serviceErrorsAreClarified() throws Exception {
        start();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("use_custom_ai_service", true));
        try (AIServer server = new AIServer(0)) {
            // The service address comes from the server's url(), not from a fixed port. The try
            // block closes the server at its end.
            System.setProperty("ai.service.url", server.url());
            FirebaseAuth.getInstance().signOut();
            // When signed out, the custom service's failure is shown as ai_error_message_1.
            assertEquals(activity.getString(R.string.ai_error_message_1), ask());
        }
        // The property still points at the closed server, so the connection is refused, and the
        // dialog prefixes the cause with "An error occurred: ".
        String refused = ask();
        assertTrue(refused, refused.startsWith("An error occurred: ") && refused.contains("refused"));
    }
}
