/*
 * Turns each incoming push message into a system notification that opens the splash screen.
 * onMessageReceived gathers the type and data values from the message's data payload, and the
 * title and body from its notification part, into one Bundle. sendNotification puts that Bundle on
 * the launch intent as extras and also uses the title and body as the notification's text.
 */
package com.bravolor.mainmodel.fb;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.bravolor.mainmodel.SplashScreenActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.model.R;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "fb_message";

    /**
     * These keys are used both to read the incoming payload and to store extras on the launch
     * intent.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";
    public static final String KEY_DATA = "data";
    public static final String KEY_TYPE = "type";

    /**
     * Type values are strings because every value in a message's data payload is a string.
     */
    public static final String KEY_TYPE_OPEN_APP = "0";
    public static final String KEY_TYPE_OPEN_NEW_APP = "1";
    public static final String KEY_TYPE_NEW_UPDATE_AVAILABLE = "2";
    public static final String KEY_TYPE_SHARE_DATA = "3";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Bundle bundle = new Bundle();

        if (remoteMessage.getData() != null) {
            // Type and data are copied only when a type is present; a missing data entry is stored
            // as null.
            if (remoteMessage.getData().containsKey(KEY_TYPE)) {
                bundle.putString(KEY_TYPE, remoteMessage.getData().get(KEY_TYPE));
                bundle.putString(KEY_DATA, remoteMessage.getData().get(KEY_DATA));
            }
        }

        // The title and body come from the notification part of the message, not from the data
        // payload; a data-only message has no notification part and leaves them out.
        if (remoteMessage.getNotification() != null) {
            bundle.putString(KEY_TITLE, remoteMessage.getNotification().getTitle());
            bundle.putString(KEY_BODY, remoteMessage.getNotification().getBody() );
        }

        // Called even when the Bundle is empty: a data-only message with type "2" gives a
        // notification with no title or text, but its intent still carries type "2" and the data
        // value.
        sendNotification(bundle);
    }

    private void sendNotification(Bundle bundle) {

        Intent intent = new Intent(this, SplashScreenActivity.class);
        // If the splash screen is already in the task, the activities above it are closed instead
        // of a second copy starting.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);

        // Request code 0 and notification id 0 are fixed, so each new message replaces the
        // previous notification, and FLAG_UPDATE_CURRENT puts its extras into the pending intent.
        // FLAG_ONE_SHOT lets the intent fire once, and FLAG_IMMUTABLE is required when targeting
        // Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The builder and the channel created below use the same id; on Android 8 and later a
        // notification whose channel does not exist is not shown.
        String channelId = "channel id";

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(bundle.getString(KEY_TITLE))
                .setContentText(bundle.getString(KEY_BODY))
                .setAutoCancel(true)
                .setColor(Configuration.getPrimaryColor(this))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bundle.getString(KEY_BODY)))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel whose id already exists does not add
        // a second one, so this is safe to run for every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "default channel id", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
    }

}
