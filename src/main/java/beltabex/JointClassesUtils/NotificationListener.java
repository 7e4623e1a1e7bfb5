package beltabex.JointClassesUtils;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * The notification access InitActivity asks for. Each posted notification is broadcast to the
 * camera screens, which stop a running recording on it.
 */
public class NotificationListener extends NotificationListenerService {
    public static final String ACTION = "com.example.nlsexample.NOTIFICATION_LISTENER_EXAMPLE";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        sendBroadcast(new Intent(ACTION));
    }
}
