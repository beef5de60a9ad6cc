/*
 * Receives Firebase Cloud Messaging messages, logs their data and notification parts, and turns
 * some of them into a local notification that opens AppActivity. onMessageReceived decides whether
 * to call showNotification. showNotification builds the tap action and posts the notification
 * through the system NotificationManager.
 */
package br.com.galdavio.android.alarmeantifurto.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.galdavio.android.alarmeantifurto.R;
import br.com.galdavio.android.alarmeantifurto.activity.AppActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * target is the activity opened on tap and gets the extra FROM=SERVICE.
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities stacked above an existing instance of target,
     * instead of placing a new copy on top.
     */
    private void showNotification(String title, String body, Class target){
        Intent intent = new Intent(this, target);
        intent.putExtra("FROM", "SERVICE");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With the fixed request code 999, every call addresses the same PendingIntent slot, and
        // FLAG_ONE_SHOT lets that PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 999
                /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The system's default notification sound is attached to the notification, and
        // setAutoCancel removes the notification when it is tapped.
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the ID is fixed at 0, each new notification replaces the one still shown rather
        // than adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Called when message is received.
     *
     * @param message Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Check if message contains a data payload.
        if ( message.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data: " + message.getData());
        }

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + message.getNotification().getBody());
        }

        // Show a notification when the data payload asks for one.
        if ( message.getData().containsKey("app_notification") && message.getNotification() != null) {
            // Only the presence of the app_notification key counts, not its value. A notification
            // payload must also be present, since its title and body become the local
            // notification's text.
            showNotification(message.getNotification().getTitle(), message.getNotification().getBody(), AppActivity.class);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
