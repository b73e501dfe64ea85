package com.taltator.airisdk.core.plugins.analytics;

import com.taltator.airisdk.core.model.TaltatorLogEventCommonPay;
import com.taltator.airisdk.core.plugins.callback.ResaultCallback;

/**
 * The optional analytics plugin as the SDK sees it (loaded by name through
 * PluginManage.loadAnalyticsComponent, which gives null when the plugin is absent).
 */
public interface IAnalyticsComponent {
    void yostarsdk_behavior_check(String code, String msg, String captchaId, String lotNumber);

    void ysdk_account_bind(String bindType);

    void ysdk_user_pay_canceled(TaltatorLogEventCommonPay commonPay);

    void ysdk_user_share(String shareType, String contentType, String link);

    void ysdk_user_share_intention(String contentType, String link);

    void ysdk_user_switch_account();

    void eventUpload(String eventName, String jsonParams);

    void ysdk_user_open_survey(String surveyId);

    /** The device tracking id, delivered later on the main thread. */
    void getDeviceId(ResaultCallback callback);

    void role_info_upload();

    void ysdk_user_open_review();

    /** A login on the 2nd / 7th day after the first init. */
    void retention_2d(String uid);

    void retention_7d(String uid);

    /** A paid order from the SDK's pay page. */
    void purchase(String orderId, String currency, String price, String extraData, boolean isFirstPurchase, TaltatorLogEventCommonPay commonPay);
}
