// Stands in for AIHelp's net.aihelp.init.AIHelpSupport (the statics the SDK calls). A plain
// stand-in: it records what the SDK hands over and what it opens, in public fields tests read.
package net.aihelp.init;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import java.util.ArrayList;
import java.util.List;

public class AIHelpSupport {
    private static final String TAG = "AIHelpSupport";

    public static String language, appKey, domain, appId, pushToken;
    public static PushPlatform pushPlatform;
    public static UserConfig userConfig;
    public static boolean initialized;
    /** Every FAQ page opened, oldest first. */
    public static final List<FaqConfig> shownFaqs = new ArrayList<>();
    private static OnAIHelpInitializedCallback initializedCallback;

    public static void updateSDKLanguage(String sdkLanguage) {
        language = sdkLanguage;
    }

    /** Records the app's keys; the initialized callback follows on the main looper. */
    public static void init(Activity activity, String key, String dom, String id) {
        appKey = key;
        domain = dom;
        appId = id;
        initialized = true;
        Log.i(TAG, "init appId=" + id + " domain=" + dom);
        notifyInitialized();
    }

    /** Takes the listener; if init already ran, it is told on the main looper. */
    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
        if (initialized) {
            notifyInitialized();
        }
    }

    public static void setPushTokenAndPlatform(String token, PushPlatform platform) {
        pushToken = token;
        pushPlatform = platform;
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
        Log.i(TAG, "user " + config);
    }

    public static void showAllFAQSections(FaqConfig config) {
        shownFaqs.add(config);
        Log.i(TAG, "showAllFAQSections " + config + " for " + userConfig);
    }

    private static void notifyInitialized() {
        final OnAIHelpInitializedCallback callback = initializedCallback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onAIHelpInitialized);
        }
    }
}
