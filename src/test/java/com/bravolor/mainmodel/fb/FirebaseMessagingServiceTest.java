/*
 * Feeds RemoteMessage objects straight into the service's onMessageReceived and inspects what was
 * posted, through Robolectric's shadow of NotificationManager. The first test checks that the
 * message's notification title and text become the posted notification. It also checks that the
 * notification's content intent targets SplashScreenActivity and carries the message type, data
 * and title as extras. The second test checks that a data-only message arriving after one with a
 * notification replaces the earlier notification instead of adding a second one, and that it
 * carries its own type and data.
 */
package com.bravolor.mainmodel.fb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bravolor.mainmodel.SplashScreenActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** A push message is shown as a notification that opens the app with the message's data. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

    @Test
    public void aPushMessagePostsANotificationOpeningTheApp() {
        // KEY_TYPE_SHARE_DATA is sent under KEY_TYPE; the intent check below expects it to arrive
        // as "3".
        Map<String, String> data = Map.of(FirebaseMessagingService.KEY_TYPE, FirebaseMessagingService.KEY_TYPE_SHARE_DATA,
                FirebaseMessagingService.KEY_DATA, "house");
        Robolectric.setupService(FirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("New words", "Fifty more")));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New words", shadowOf(notification).getContentTitle().toString());
        assertEquals("Fifty more", shadowOf(notification).getContentText().toString());

        // getSavedIntent gives the Intent wrapped in the notification's PendingIntent, which is
        // what a tap would start.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra(FirebaseMessagingService.KEY_TYPE));
        assertEquals("house", opened.getStringExtra(FirebaseMessagingService.KEY_DATA));
        // The title extra is taken from the message's notification part, not from its data map.
        assertEquals("New words", opened.getStringExtra(FirebaseMessagingService.KEY_TITLE));
    }

    @Test
    public void aLaterDataOnlyMessageReplacesTheNotificationWithItsOwnData() {
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Map.of(FirebaseMessagingService.KEY_TYPE, "3", FirebaseMessagingService.KEY_DATA, "house"),
                new RemoteMessage.Notification("New words", "Fifty more")));
        // This message has no notification part, yet it still posts a notification.
        service.onMessageReceived(new RemoteMessage(Map.of(FirebaseMessagingService.KEY_TYPE, "1", FirebaseMessagingService.KEY_DATA, "com.example.apps.poems"), null));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // There is still one notification: the second post took the first one's place instead of
        // adding another.
        assertEquals(1, shadowOf(manager).size());
        Intent opened = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("1", opened.getStringExtra(FirebaseMessagingService.KEY_TYPE));
        assertEquals("com.example.apps.poems", opened.getStringExtra(FirebaseMessagingService.KEY_DATA));
    }
}
