/*
 * Contract that each analytics backend implements, with one method per logged event and the event
 * details passed as plain strings or a TaltatorLogEventCommonPay. The three pay events (pay
 * intention, pay canceled and purchase) share that payment carrier. Every method returns void, so
 * a backend reports nothing back to the caller.
 */
package com.taltator.airisdk.core.plugins.analytics;

import com.taltator.airisdk.core.model.TaltatorLogEventCommonPay;

/**
 * The analytics events the SDK logs, one method per event; implemented per analytics service
 * (FirebaseAnalyticsService).
 */
public interface AnalyticsServiceInterface {
    void init();

    void ysdk_init();

    void create(String loginType, String uid, String taltatorId);

    void ysdk_user_login(String loginType, String uid, String taltatorId);

    void ysdk_account_bind(String bindType);

    void ysdk_user_switch_account();

    void ysdk_user_share_intention(String content_type, String link);

    void ysdk_user_share(String share_type, String content_type, String link);

    void ysdk_user_pay_intention(TaltatorLogEventCommonPay taltatorLogEventCommonPay);

    void ysdk_user_pay_canceled(TaltatorLogEventCommonPay taltatorLogEventCommonPay);

    void ysdk_user_open_review();

    void ysdk_user_open_survey(String surveyId);

    void ysdk_del_account_intention();

    void ysdk_del_account(String err_code);

    void ysdk_cancle_del_account(String uid);

    void ysdk_err(String err_msg);

    /**
     * partner is passed as its own argument here because these events take no payment carrier.
     */
    void yostarsdk_user_paid_level(String level, String partner);

    void yostarsdk_user_paid_custom(String eventName, String partner);

    /**
     * The order id, currency and price come as separate strings alongside the carrier, which has
     * amount and currency fields of its own.
     */
    void purchase(String order_id, String currency, String price, String extraData, boolean isFirstPurchase,
                  TaltatorLogEventCommonPay taltatorLogEventCommonPay);

    void retention_2d(String uid);

    void retention_7d(String uid);

    void yostarsdk_behavior_check(String err_code, String err_msg, String captcha_id, String lot_number);

    /**
     * The event parameters arrive as one JSON string rather than a map.
     */
    void eventUpload(String eventName, String jsonParams);

    void role_info_upload();
}
