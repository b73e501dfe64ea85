/*
 * Receives Firebase Cloud Messaging callbacks for the SDK. Each message that reaches
 * onMessageReceived has its data map handed to the push component first. A local notification is
 * built and posted only when the data sets front_show to "1" and the message has a notification
 * payload; it goes on the "LOCAL_NOTIFICATION" channel and may carry a downloaded image. A tap
 * opens the app's launcher entry when no activity is tracked as current, and NotiTransActivity
 * otherwise, with the data map as extras. New tokens are stored in SdkConfig and passed to the
 * customer-service component when one is loaded.
 */
package com.taltator.airisdk.core.service;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltator.airisdk.core.config.MyActivityManager;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.fragment.NotiTransActivity;
import com.taltator.airisdk.core.plugins.PluginManage;
import com.taltator.airisdk.core.plugins.third.ICustomerServiceComponent;
import com.taltator.airisdk.core.utils.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.Objects;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        LogUtil.d("onMessageReceived");

        Map<String, String> data = remoteMessage.getData();

        LogUtil.d("onMessageReceived-remoteMessage.getData()-" + data);

        //推送回调
        PluginManage.loadPushComponent().onPushReceived(data);

        try {
            // The push component has already seen the data, so it is told about the message even
            // when nothing is shown. Any exception below is caught at the end and only logged, and
            // no notification is posted; this includes a missing or non-numeric notification_id.
            if (TextUtils.equals(data.get("front_show"), "1") && remoteMessage.getNotification() != null) {

                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();
                Uri imageUri = remoteMessage.getNotification().getImageUrl();

                LogUtil.d("LOCAL_NOTIFICATION-onMessageReceived-");
                Bitmap imageBitmap = null;
                if (imageUri != null) {
                    try {
                        // submit().get() blocks until Glide has the bitmap, which is allowed
                        // because onMessageReceived runs off the main thread. On failure the
                        // bitmap stays null and the notification is still posted, just without a
                        // picture.
                        imageBitmap = Glide.with(this)
                                .asBitmap()
                                .load(imageUri)
                                .submit()
                                .get();

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }


                // The id is both the PendingIntent request code and the notify id. For example
                // "42" gives 42: a later message with id 42 replaces that notification, and
                // distinct ids keep distinct PendingIntents so each tap carries its own extras.
                int notificationId = Integer.parseInt(Objects.requireNonNull(remoteMessage.getData().get("notification_id")));

                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                // If the manifest meta-data lacks this key, getInt returns 0.
                int icon = appInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon");

                // The tap carries the message data as extras, for PushComponent.onPushClick.
                Bundle extras = new Bundle();
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    extras.putString(entry.getKey(), entry.getValue());
                }
                PendingIntent pendingIntent;
                // With no current activity, the app starts fresh from its launcher intent and any
                // old task is cleared; otherwise the tap goes to NotiTransActivity over the
                // running app.
                if (MyActivityManager.getInstance().getCurrentActivity() == null) {
                    Intent intentMain = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentMain.putExtras(extras);
                    pendingIntent = PendingIntent.getActivity(this, notificationId, intentMain, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    Intent intent = new Intent(this, NotiTransActivity.class);
                    intent.putExtras(extras);
                    pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "LOCAL_NOTIFICATION")
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

                if (imageBitmap != null) {
                    builder.setLargeIcon(imageBitmap);
                    // bigLargeIcon(null) hides the large icon in the expanded view, so only the
                    // big picture shows there while the collapsed view keeps the thumbnail.
                    builder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(imageBitmap)
                            .bigLargeIcon((Bitmap) null));
                }

                //权限判断
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                    // Without the notification permission, the built notification is dropped
                    // silently.
                    return;
                }

                NotificationManagerCompat.from(this).notify(notificationId, builder.build());
            }

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);

            LogUtil.e("LOCAL_NOTIFICATION-onMessageReceived-" + sw);
        }


    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        LogUtil.d("firebase_token:onNewToken: " + token);
        // The token is stored even when no customer-service component is loaded.
        SdkConfig.setFirebaseToken(token);

        ICustomerServiceComponent component = PluginManage.loadHelpshiftComponent();
        if (component != null)
            component.setFcmPushToken(token);

    }

}
