/*
 * Receives Firebase Cloud Messaging messages and only logs the sender and, for notification
 * messages, the body text. Nothing is stored, shown to the user or passed on to other components.
 */
package coconut.apps.currencyconverterpro;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM Service", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getNotification() != null) {
            Log.d("FCM Service", "Notification Message Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
