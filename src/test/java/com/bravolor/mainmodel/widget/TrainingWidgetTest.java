/*
 * Creates the home-screen widget through ShadowAppWidgetManager, takes its inflated view and
 * clicks its buttons, idling the main looper before reading the title again. The speaker button is
 * checked by catching the service intent it starts and replaying it into a SpeechService that
 * Robolectric builds, first without and then with the needed languages. The favourite button is
 * checked through DatabaseHelper, and reload must change the word shown. The second test reaches
 * the list row's fill-in intent through private fields of the shadow and the framework, read with
 * ReflectionHelpers.
 */
package com.bravolor.mainmodel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.TextView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.WordGenerator;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.services.SpeechService;
import com.bravolor.model.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;

/** The home-screen widget shows a word; its buttons speak it, toggle its favourite and reload. */
@RunWith(RobolectricTestRunner.class)
public class TrainingWidgetTest {
    private Application app;
    private DatabaseHelper db;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DictionaryConfiguration.init(app, new AppUnit(""));
        db = DatabaseHelper.newInstance(app, null);
        // The word generator is reset before each widget is created, so every test starts it
        // afresh.
        WordGenerator.reset();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Returns the title shown after the click has taken effect, so callers can compare it with the
     * word before.
     */
    private String click(View widget, int id) {
        widget.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) widget.findViewById(R.id.widget_title)).getText().toString();
    }

    /** Starts the speech service with this intent and finishes its engine's init. */
    private static SpeechService speak(Intent intent) {
        // create and then startCommand with flags 0 and start id 1 deliver the intent as the
        // system would. The engine's init is completed by hand, with 100 ms on the clock for the
        // checks posted after it.
        SpeechService service = Robolectric.buildService(SpeechService.class, intent).create().startCommand(0, 1).get();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return service;
    }

    @Test
    public void buttonsSpeakToggleFavouriteAndReload() {
        int widgetId = widgets.createWidget(TrainingWidget.class, R.layout.training_widget);
        View widget = widgets.getViewFor(widgetId);
        String title = ((TextView) widget.findViewById(R.id.widget_title)).getText().toString();

        click(widget, R.id.widget_speaker);
        // The speaker button starts SpeechService rather than speaking itself. Robolectric records
        // started services, and this takes the next one.
        Intent speak = shadowOf(app).getNextStartedService();
        assertEquals(SpeechService.class.getName(), speak.getComponent().getClassName());
        assertEquals(title, speak.getStringExtra(SpeechService.EXTRA_TEXT));
        // Without the word's language the service says so; with it, it speaks the word in the foreground.
        speak(speak);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Text to speech does not support "));
        // Both are registered because the word shown may come from either language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ru", "RU"));
        // The same intent goes into a new service instance, which makes a new engine that can now
        // speak. That is why the last engine is checked.
        SpeechService service = speak(speak);
        assertEquals(title, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // While speaking, the service runs in the foreground with notification id 101.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());

        // Favouriting leaves the word on screen and makes it the only favourite; the second click
        // removes it.
        assertEquals(title, click(widget, R.id.widget_favorite));
        assertEquals(1, db.getFavoritesCount());
        assertEquals(title, db.getItem(db.getFavoriteItemsId(0, 0).get(0), false, false).title);
        click(widget, R.id.widget_favorite);
        assertEquals(0, db.getFavoritesCount());

        assertNotEquals(title, click(widget, R.id.widget_reload));
    }

    /** The list row fills DictItem.ITEM_ID into the widget's template, which opens MainActivity. */
    @Test
    public void rowOpensTheAppOnTheShownWord() {
        int widgetId = widgets.createWidget(TrainingWidget.class, R.layout.training_widget);
        String title = ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_title)).getText().toString();
        // widgetInfos is the shadow's private map by widget id, and lastRemoteViews is the last
        // RemoteViews sent for that widget. Applying them to a host view gives a real ListView.
        Map<Integer, Object> infos = ReflectionHelpers.getField(widgets, "widgetInfos");
        RemoteViews views = ReflectionHelpers.getField(infos.get(widgetId), "lastRemoteViews");
        ListView list = views.apply(app, new AppWidgetHostView(app)).findViewById(R.id.widget_list);
        // The framework's private RemoteViewsAdapter holds the intent naming the service that
        // fills the list.
        RemoteViewsAdapter adapter = ReflectionHelpers.getField(list, "mRemoteAdapter");

        // The row is built by asking ListService's factory for row 0 directly, without the
        // cross-process adapter.
        RemoteViews row = Robolectric.setupService(ListService.class)
                .onGetViewFactory(adapter.getRemoteViewsServiceIntent()).getViewAt(0);
        // With this flag, applying the row stores its fill-in as a view tag under the framework's
        // fillInIntent id. It is a response object whose private mFillIntent holds the intent.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        Object response = row.apply(app, list).getTag(com.android.internal.R.id.fillInIntent);
        Intent fillIn = ReflectionHelpers.getField(response, "mFillIntent");

        // The fill-in carries the item's id under DictItem.ITEM_ID. A missing extra gives -1, and
        // that item's title must match the word shown.
        assertEquals(title, db.getItem(fillIn.getIntExtra(DictItem.ITEM_ID, -1), false, false).title);
        // The list's tag holds the PendingIntent template that the row's fill-in completes; it
        // must target MainActivity.
        Intent open = shadowOf((PendingIntent) list.getTag()).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
