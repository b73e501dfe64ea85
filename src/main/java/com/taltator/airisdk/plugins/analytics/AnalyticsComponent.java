/*
 * Singleton analytics plugin that forwards each event method unchanged to the one
 * FirebaseAnalyticsService it owns, adding no filtering or batching. The exception is getDeviceId,
 * which reads the SDK device id from DeviceUtils on the calling thread and delivers it on the main
 * thread.
 */
package com.taltator.airisdk.plugins.analytics;

import android.os.Handler;
import android.os.Looper;

import com.taltator.airisdk.core.model.TaltatorLogEventCommonPay;
import com.taltator.airisdk.core.plugins.analytics.AnalyticsServiceInterface;
import com.taltator.airisdk.core.plugins.analytics.FirebaseAnalyticsService;
import com.taltator.airisdk.core.plugins.analytics.IAnalyticsComponent;
import com.taltator.airisdk.core.plugins.callback.ResaultCallback;
import com.taltator.airisdk.core.utils.DeviceUtils;

/**
 * The analytics plugin (found by name by PluginManage): hands every event to Firebase Analytics.
 */
public class AnalyticsComponent implements IAnalyticsComponent {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AnalyticsComponent instance;
    /**
     * Created with the component, so this single service lives as long as the singleton.
     */
    private final AnalyticsServiceInterface service = new FirebaseAnalyticsService();

    private AnalyticsComponent() {
    }

    public static AnalyticsComponent getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (AnalyticsComponent.class) {
                if (instance == null) {
                    instance = new AnalyticsComponent();
                }
            }
        }
        return instance;
    }

    @Override
    public void yostarsdk_behavior_check(String code, String msg, String captchaId, String lotNumber) {
        service.yostarsdk_behavior_check(code, msg, captchaId, lotNumber);
    }

    @Override
    public void ysdk_account_bind(String bindType) {
        service.ysdk_account_bind(bindType);
    }

    @Override
    public void ysdk_user_pay_canceled(TaltatorLogEventCommonPay commonPay) {
        service.ysdk_user_pay_canceled(commonPay);
    }

    @Override
    public void ysdk_user_share(String shareType, String contentType, String link) {
        service.ysdk_user_share(shareType, contentType, link);
    }

    @Override
    public void ysdk_user_share_intention(String contentType, String link) {
        service.ysdk_user_share_intention(contentType, link);
    }

    @Override
    public void ysdk_user_switch_account() {
        service.ysdk_user_switch_account();
    }

    @Override
    public void eventUpload(String eventName, String jsonParams) {
        service.eventUpload(eventName, jsonParams);
    }

    @Override
    public void ysdk_user_open_survey(String surveyId) {
        service.ysdk_user_open_survey(surveyId);
    }

    /** The SDK's device id, posted to the main thread. */
    @Override
    public void getDeviceId(final ResaultCallback callback) {
        // Read before posting, so the value is taken at call time on the caller's thread; it is ""
        // if initDeviceId has not run yet.
        final String deviceId = DeviceUtils.getDeviceId();
        // The callback always runs later on the main thread, even when getDeviceId is called from
        // the main thread, because post defers it to a later turn of the looper.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResault(deviceId));
    }

    @Override
    public void role_info_upload() {
        service.role_info_upload();
    }

    @Override
    public void ysdk_user_open_review() {
        service.ysdk_user_open_review();
    }

    @Override
    public void retention_2d(String uid) {
        service.retention_2d(uid);
    }

    @Override
    public void retention_7d(String uid) {
        service.retention_7d(uid);
    }

    @Override
    public void purchase(String orderId, String currency, String price, String extraData, boolean isFirstPurchase, TaltatorLogEventCommonPay commonPay) {
        // All purchase fields, including the first-purchase flag, go to the service as given, with
        // no checks here.
        service.purchase(orderId, currency, price, extraData, isFirstPurchase, commonPay);
    }
}
