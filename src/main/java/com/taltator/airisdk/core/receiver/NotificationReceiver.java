/*
 * Turns an alarm broadcast into a posted notification: it reads the title, content and id from the
 * intent extras, builds a notification on the LOCAL_NOTIFICATION channel, and attaches a tap
 * action that relaunches the app's launcher activity with the same three extras. The id is both
 * the notification id and the PendingIntent request code, so a repeated id replaces the earlier
 * notification and its tap action.
 */
package com.taltator.airisdk.core.receiver;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.config.GameApplication;
import com.taltator.airisdk.core.utils.LogUtil;

/**
 * Fired by the alarm that CoreComponent.pushLocalNotification sets: posts the local notification on
 * the "LOCAL_NOTIFICATION" channel. Tapping it opens the app with NOTIFICATION_ID (and the title and
 * content) in the launch extras, which TaltaTorSDK.onCreate/onNewIntent hand to PushComponent.
 */
public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Extra keys shared by the incoming alarm intent and the launch intent built here.
     */
    public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
    public static final String NOTIFICATION_CONTENT = "NOTIFICATION_CONTENT";
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(NOTIFICATION_TITLE);
        String content = intent.getStringExtra(NOTIFICATION_CONTENT);
        // A missing id falls back to 0.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        // Creates the channel (and the SDK's app holder) when the alarm starts a fresh process.
        GameApplication.setApplicationLifecycle((Application) context.getApplicationContext());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "LOCAL_NOTIFICATION")
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Null when the package has no launcher activity; the notification is then still posted,
        // but a tap opens nothing.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP with
            // SINGLE_TOP reuses a running instance through onNewIntent instead of stacking a new
            // one.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launch.putExtra(NOTIFICATION_ID, id);
            launch.putExtra(NOTIFICATION_TITLE, title);
            launch.putExtra(NOTIFICATION_CONTENT, content);
            // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with the same
            // request code, so the tap carries this alarm's text.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // The builder is already complete here, so without the permission the notification is
        // built and then dropped.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.i("LOCAL_NOTIFICATION-onReceive-no notification permission, dropped id " + id);
            return;
        }
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
