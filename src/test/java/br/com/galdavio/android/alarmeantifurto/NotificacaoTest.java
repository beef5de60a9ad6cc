/*
 * Checks push handling by starting MyFirebaseMessagingService with a message Intent under
 * Robolectric and reading what it posted from the NotificationManager's shadow. A message with
 * both the app_notification flag and a notification title or body must post one notification whose
 * tap opens AppActivity with FROM set to SERVICE. A message that lacks either one must post
 * nothing.
 */
package br.com.galdavio.android.alarmeantifurto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import br.com.galdavio.android.alarmeantifurto.activity.AppActivity;
import br.com.galdavio.android.alarmeantifurto.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificacaoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fetched from the same application that the service runs in, so its shadow sees every
     * notification that the service posts.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a push message the way the push client does: as the Intent that starts the service. */
    private void deliver(Intent message) {
        // create() runs onCreate first. startCommand(0, 1) passes flags 0 and start id 1 to
        // onStartCommand, which turns the extras into a RemoteMessage.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void notificationMessageOpensTheApp() {
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("app_notification", "1")
                .putExtra("gcm.notification.title", "Alarme")
                .putExtra("gcm.notification.body", "Nova versão"));

        // get(0) throws when nothing was posted, so a silent service fails here rather than at the
        // asserts.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Alarme", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nova versão", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        // The saved Intent is the one wrapped in the notification's PendingIntent, the Intent that
        // a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("SERVICE", tap.getStringExtra("FROM"));
    }

    @Test
    public void messageWithoutFlagOrPayloadIsOnlyLogged() {
        // The first message has a title but no flag. The second has the flag but neither title nor
        // body, so its getNotification() is null.
        deliver(new Intent().putExtra("gcm.notification.title", "Alarme"));
        deliver(new Intent().putExtra("app_notification", "1"));
        assertEquals(0, shadowOf(notifications).size());
    }
}
