/*
 * Stand-in for Firebase Cloud Messaging, a push service that can't be had here: a message built
 * from the extras of the intent that starts the FirebaseMessagingService ("from" and "body").
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data != null ? data : new Bundle();
    }

    public String getFrom() {
        return data.getString("from");
    }

    public Notification getNotification() {
        return new Notification(data.getString("body"));
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
