// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage (Firebase is not served here).
package com.google.firebase.messaging;

import java.util.Map;

/** A push message: its data payload and its notification part (null for a data-only message). */
public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** Stand-in only: builds a message as a push would deliver it. */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        // Returns whatever map was passed, null included; the real getData is never null.
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static class Notification {
        private final String title;
        private final String body;

        /** Stand-in only: builds a notification part. */
        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
