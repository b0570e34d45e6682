/*
 * Stand-in for Firebase Cloud Messaging, a push service that can't be had here: a message built
 * from the extras of the intent that starts the FirebaseMessagingService ("from" and "body"). A
 * message without "body" is a data message, with no notification part.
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
        return data.containsKey("body") ? new Notification(data.getString("body")) : null;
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
