/*
 * Rings a reminder by calling AlarmReceiver.onReceive directly with the item's id. It then checks
 * the posted notification, the item's ring count, that the alarm is set again, and the Intent the
 * notification opens in MainActivity. setUp initialises DictionaryConfiguration with an AppUnit,
 * gets the dictionary database and resets WordGenerator before creating the controller. Each test
 * uses a different source set: the favourites, or random words of one language.
 */
package com.bravolor.mainmodel.helper.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.WordGenerator;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A ringing reminder takes a word from its source and posts a notification that opens it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private Application app;
    private DatabaseHelper db;
    private AlarmController controller;
    /** The text of the last notification rung. */
    private String text;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DictionaryConfiguration.init(app, new AppUnit(""));
        db = DatabaseHelper.newInstance(app, null);
        WordGenerator.reset();
        controller = new AlarmController(app);
    }

    /** Rings a reminder with this source and returns the intent its notification opens. */
    private Intent ring(AlarmItem.SourceSet source) {
        // A new 9:00 reminder titled "Daily word"; that title becomes the notification title
        // checked below.
        AlarmItem item = controller.newAlarmItem("Daily word", 9, 0);
        item.sourceSet = source;
        controller.saveAlarmItem(item);
        // The Intent carries only the alarm id, which the receiver uses to look the item up.
        new AlarmReceiver().onReceive(app, new Intent().putExtra(AlarmItem.ALARM_ID, item.id));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Daily word", notification.extras.getString(Notification.EXTRA_TITLE));
        text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // After one ring the item's stored count is 1, and its alarm is scheduled again.
        assertEquals(1, controller.getAlarmItem(item.id).count);
        assertTrue(AlarmController.hasAlarm(app, item.id));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(item.id, open.getIntExtra(AlarmItem.ALARM_ID, -1));
        return open;
    }

    @Test
    public void favouriteSourceGivesTheFavourite() {
        db.updateFavorite(5, true);

        Intent open = ring(new AlarmItem.SourceSet(new AlarmSource.AlarmFavoriteSet()));

        // Word 5 is the only favourite, so the favourite source must give it.
        assertEquals(5, open.getIntExtra(AlarmItem.ITEM_ID, -1));
        // The notification text is the word's title, a blank line, then the rendered body.
        assertEquals("fish\n\nnoun рыба", text.trim());
    }

    @Test
    public void randomSourceGivesAWordOfItsLanguage() {
        Intent open = ring(new AlarmItem.SourceSet(new AlarmSource.AlarmRandomSource(1)));

        // The chosen word is looked up by its id to check that it belongs to language 1.
        assertEquals(1, db.getItem(open.getIntExtra(AlarmItem.ITEM_ID, -1), false, false).lang);
    }
}
