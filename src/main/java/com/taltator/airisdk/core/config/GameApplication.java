package com.taltator.airisdk.core.config;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.taltator.airisdk.core.R;

/**
 * Holds the game's Application for the SDK. Setting it registers the activity tracking
 * (MyActivityManager) and creates the local notification channel, once per Application.
 */
public class GameApplication {
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Activity activity) {
        setApplicationLifecycle(activity.getApplication());
    }

    public static void setApplicationLifecycle(Application app) {
        if (app == application) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(MyActivityManager.getInstance());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("LOCAL_NOTIFICATION",
                app.getString(R.string.notification_channel_local), NotificationManager.IMPORTANCE_DEFAULT));
    }
}
