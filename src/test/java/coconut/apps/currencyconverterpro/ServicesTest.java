/*
 * Starts the two messaging services directly through Robolectric and checks their output with
 * ShadowLog, matching whole messages under each tag. Each service gets a start command with an
 * intent, and its log lines must be present as soon as that command returns.
 */
package coconut.apps.currencyconverterpro;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private boolean logged(String tag, String message) {
        // The whole message text must match, so any added prefix or suffix fails the check.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void incomingMessageLogsSenderAndBody() {
        Intent message = new Intent().putExtra("from", "sender-42").putExtra("body", "Rates moved");
        // The from and body extras come out as the sender and the notification body in the two
        // logged lines.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertTrue(logged("FCM Service", "From: sender-42"));
        assertTrue(logged("FCM Service", "Notification Message Body: Rates moved"));

        // A data message has no notification part.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("from", "sender-7"))
                .create().startCommand(0, 1);
        // Only the sender line is checked here. Handling an intent with no body must not stop the
        // service from logging it.
        assertTrue(logged("FCM Service", "From: sender-7"));
    }

    @Test
    public void tokenRefreshIsLogged() {
        Robolectric.buildService(FirebaseIDService.class).create().startCommand(0, 1);
        assertTrue(logged("FirebaseIDService", "Refreshed token"));
    }
}
