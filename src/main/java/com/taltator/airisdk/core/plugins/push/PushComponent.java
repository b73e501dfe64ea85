package com.taltator.airisdk.core.plugins.push;

import android.app.Activity;
import android.os.Bundle;

import com.taltator.airisdk.core.model.SdkCallBackManager;
import com.taltator.airisdk.core.receiver.NotificationReceiver;
import com.taltator.airisdk.core.utils.GsonUtils;
import com.taltator.airisdk.core.utils.LogUtil;
import com.taltator.airisdk.core.utils.ToUnityResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the game about push messages and about taps on notifications, both as
 * OnPushMsgReceivedNotify with NOTIFICATION_ID and EXTRA (the message data as JSON).
 */
public class PushComponent {
    /** FCM data key of the notification id; also marks a tapped FCM notification's extras. */
    private static final String FCM_NOTIFICATION_ID = "notification_id";
    /** Put by FCM into the launch extras of a notification it showed itself. */
    private static final String FCM_MESSAGE_ID = "google.message_id";

    private static volatile PushComponent instance;

    private PushComponent() {
    }

    public static PushComponent getInstance() {
        if (instance == null) {
            synchronized (PushComponent.class) {
                if (instance == null) {
                    instance = new PushComponent();
                }
            }
        }
        return instance;
    }

    /** A message arrived (RemoteMessage.getData()). */
    public void onPushReceived(Map<String, String> data) {
        LogUtil.d("PushComponent onPushReceived: " + data);
        report(data.get(FCM_NOTIFICATION_ID), data);
    }

    /**
     * The app was started or resumed with these launch extras. Only a tapped notification is
     * reported: a local one (NotificationReceiver's NOTIFICATION_ID) or a push (FCM's keys).
     */
    public void onPushClick(Activity activity, Bundle extras) {
        if (extras == null) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            data.put(key, value == null ? null : String.valueOf(value));
        }
        String id;
        if (data.containsKey(NotificationReceiver.NOTIFICATION_ID)) {
            id = data.get(NotificationReceiver.NOTIFICATION_ID);
        } else if (data.containsKey(FCM_NOTIFICATION_ID) || data.containsKey(FCM_MESSAGE_ID)) {
            id = data.get(FCM_NOTIFICATION_ID);
        } else {
            return;
        }
        LogUtil.d("PushComponent onPushClick: " + data);
        report(id, data);
    }

    private void report(String id, Map<String, String> data) {
        HashMap<String, Object> result = ToUnityResult.buildPushResult();
        result.put("NOTIFICATION_ID", id == null ? "" : id);
        result.put("EXTRA", GsonUtils.gsonToString(data));
        SdkCallBackManager.getCallBack(result).onCallBack(result);
    }
}
