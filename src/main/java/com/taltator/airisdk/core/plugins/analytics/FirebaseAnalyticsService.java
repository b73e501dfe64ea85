/*
 * Sends the SDK's analytics events to Firebase Analytics, with one method per event. Each event
 * method builds a fresh Bundle and fills it through the shared helpers: common_fields for SDK and
 * channel data, account_fields for the user's ids, addRoleInfo for the game role and
 * payment_fields for order data. It then adds its own keys, calls logEvent and writes the bundle
 * to the debug log. The FirebaseAnalytics instance is fetched once by the constructor, and if it
 * is null every event method returns without logging anything. Most events read the current user
 * from UserConfig at the moment they are called, not when the service is built.
 */
package com.taltator.airisdk.core.plugins.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.internal.LinkedTreeMap;
import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.config.GameApplication;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.model.TaltatorLogEventCommonPay;
import com.taltator.airisdk.core.utils.LogUtil;

import java.util.Objects;
import java.util.Set;

/**
 * Each overridden event method stands alone, so after construction the methods can be called in
 * any order and as many times as needed.
 */
public class FirebaseAnalyticsService implements AnalyticsServiceInterface {
    /**
     * Set by init through the constructor and never replaced; each event method checks it for null
     * and otherwise does nothing.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Prefix for the debug log line written after each logEvent call, followed by the text of the
     * bundle that was sent.
     */
    private String LOG_POINTS = "LOG_POINTS_FIREBASE:";


    public FirebaseAnalyticsService() {
        init();
    }

    @Override
    public void init() {
        LogUtil.d("FirebaseAnalyticsService init");
        // GameApplication must already hold the application here; the init provider in this
        // package registers it before starting Firebase.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(GameApplication.getApplication().getApplicationContext());
    }

    /**
     * Adds the SDK version, PID and channel id to the events that call it; a null bundle is
     * ignored.
     */
    public void common_fields(Bundle bundle) {
        if (null != bundle) {
            bundle.putString("sdk_version", TaltaTorSDK.VERSION);
            bundle.putString("PID", SdkConfig.getSdkPid());
            bundle.putString("channel_id", SdkConfig.getPayStoreId());
        }
    }

    /**
     * UserConfig.getCurrentUser() must return a user here, because a null one makes the field
     * reads throw NullPointerException, unlike addRoleInfo, which skips a null user.
     */
    public void account_fields(Bundle bundle) {
        if (null != bundle) {
            UserConfig user = UserConfig.getCurrentUser();
            bundle.putString("AIRI_UID", user.loginUid);
            bundle.putString("Taltator_ID", user.taltatorPassID);
        }
    }

    /**
     * Reports the given uid as AIRI_UID instead of the current user's loginUid. Taltator_ID still
     * comes from the current user, so a current user is still required.
     */
    public void account_fields(Bundle bundle, String uid) {
        if (null != bundle) {
            UserConfig user = UserConfig.getCurrentUser();
            bundle.putString("AIRI_UID", uid);
            bundle.putString("Taltator_ID", user.taltatorPassID);
        }
    }

    /**
     * Copies the order, product, amount, currency and partner values as strings, and adds nothing
     * when either argument is null. Later puts with the same key, such as ORDER_ID in purchase,
     * replace these values.
     */
    public void payment_fields(Bundle bundle, TaltatorLogEventCommonPay taltatorLogEventCommonPay) {
        if (null != bundle && null != taltatorLogEventCommonPay) {
            bundle.putString("ORDER_ID", taltatorLogEventCommonPay.getOrder_no());
            bundle.putString("original_order_no", taltatorLogEventCommonPay.getOriginal_order_no());
            bundle.putString("product_id", taltatorLogEventCommonPay.getProduct_id());
            bundle.putString("original_product_id", taltatorLogEventCommonPay.getOriginal_product_id());
            bundle.putString("product_name", taltatorLogEventCommonPay.getProduct_name());
            bundle.putString("original_product_name", taltatorLogEventCommonPay.getOriginal_product_name());
            bundle.putString("amount", taltatorLogEventCommonPay.getAmount());
            bundle.putString("original_amount", taltatorLogEventCommonPay.getOriginal_amount());
            bundle.putString("currency", taltatorLogEventCommonPay.getCurrency());
            bundle.putString("original_currency", taltatorLogEventCommonPay.getOriginal_currency());
            bundle.putString("partner", taltatorLogEventCommonPay.getPartner());
        }
    }

    /**
     * TaltatorSdk初始化
     */
    @Override
    public void ysdk_init() {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_init");
        // Sends only event_type and the common fields, so this event reads no current user at all.
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            common_fields(params);
            params.putString("event_type", "yostarsdk_init");
            mFirebaseAnalytics.logEvent("yostarsdk_init", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    /**
     * 注册上报
     *
     * @param loginType
     * @param uid
     * @param taltatorId
     */
    @Override
    public void create(String loginType, String uid, String taltatorId) {
        // Takes uid and taltatorId from the arguments instead of calling account_fields, so no
        // current user has to exist yet; no role info is added.
        LogUtil.d("FirebaseAnalyticsService account_create");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("event_type", "account_create");
            common_fields(params);
            params.putString("AIRI_UID", uid);
            params.putString("Taltator_ID", taltatorId);
            params.putString("create_type", loginType);
            mFirebaseAnalytics.logEvent("account_create", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    /**
     * 登入上报
     *
     * @param loginType 登入类型
     * @param uid
     * @param taltatorId
     */
    @Override
    public void ysdk_user_login(String loginType, String uid, String taltatorId) {
        // Like create, this takes uid and taltatorId from the arguments rather than from the
        // current user.
        LogUtil.d("FirebaseAnalyticsService yostarsdk_user_login");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("event_type", "yostarsdk_user_login");
            common_fields(params);
            params.putString("AIRI_UID", uid);
            params.putString("Taltator_ID", taltatorId);
            params.putString("login_type", loginType);
            mFirebaseAnalytics.logEvent("yostarsdk_user_login", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    /**
     * 绑定
     *
     * @param bindType
     */
    @Override
    public void ysdk_account_bind(String bindType) {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_account_bind");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("event_type", "yostarsdk_account_bind");
            common_fields(params);
            account_fields(params);
            // Role info is read again from the current user; if there is none, the role keys are
            // simply left out.
            addRoleInfo(params, UserConfig.getCurrentUser());
            params.putString("bind_type", bindType);
            mFirebaseAnalytics.logEvent("yostarsdk_account_bind", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    @Override
    public void ysdk_user_switch_account() {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_user_switch_account");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            common_fields(params);
            account_fields(params);
            addRoleInfo(params, UserConfig.getCurrentUser());
            // event_type is put after the helpers, but the keys do not overlap, so this order
            // changes nothing in the bundle.
            params.putString("event_type", "yostarsdk_user_switch_account");
            mFirebaseAnalytics.logEvent("yostarsdk_user_switch_account", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    /**
     * 用户点击分享事件
     *
     * @param content_type 分享内容类型
     * @param link         url
     */
    @Override
    public void ysdk_user_share_intention(String content_type, String link) {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_user_share_intention");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("event_type", "yostarsdk_user_share_intention");
            common_fields(params);
            account_fields(params);
            addRoleInfo(params, UserConfig.getCurrentUser());
            // open_type is fixed to "click" for this event, whatever the caller passes.
            params.putString("open_type", "click");
            params.putString("content_type", content_type);
            params.putString("link", link);
            mFirebaseAnalytics.logEvent("yostarsdk_user_share_intention", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    /**
     * 分享上报
     *
     * @param share_type
     * @param content_type
     * @param link
     */
    @Override
    public void ysdk_user_share(String share_type, String content_type, String link) {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_user_share");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("event_type", "yostarsdk_user_share");
            common_fields(params);
            account_fields(params);
            addRoleInfo(params, UserConfig.getCurrentUser());
            // Same fixed open_type as the share-intention event, plus the share_type chosen by the
            // caller.
            params.putString("open_type", "click");
            params.putString("share_type", share_type);
            params.putString("content_type", content_type);
            params.putString("link", link);
            mFirebaseAnalytics.logEvent("yostarsdk_user_share", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    /**
     * 调用支付
     *
     * @param taltatorLogEventCommonPay
     */
    @Override
    public void ysdk_user_pay_intention(TaltatorLogEventCommonPay taltatorLogEventCommonPay) {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_user_pay_intention");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            common_fields(params);
            account_fields(params);
            addRoleInfo(params, UserConfig.getCurrentUser());
            // Adds nothing if the pay object is null, so the event then carries only the common,
            // user and role data.
            payment_fields(params, taltatorLogEventCommonPay);
            params.putString("event_type", "yostarsdk_user_pay_intention");
            mFirebaseAnalytics.logEvent("yostarsdk_user_pay_intention", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    /**
     * 支付被取消
     *
     * @param taltatorLogEventCommonPay
     */
    @Override
    public void ysdk_user_pay_canceled(TaltatorLogEventCommonPay taltatorLogEventCommonPay) {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_user_pay_canceled");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            common_fields(params);
            account_fields(params);
            addRoleInfo(params, UserConfig.getCurrentUser());
            payment_fields(params, taltatorLogEventCommonPay);
            params.putString("event_type", "yostarsdk_user_pay_canceled");
            mFirebaseAnalytics.logEvent("yostarsdk_user_pay_canceled", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    /**
     * 点击评分
     */
    @Override
    public void ysdk_user_open_review() {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_user_open_review");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            common_fields(params);
            account_fields(params);
            addRoleInfo(params, UserConfig.getCurrentUser());
            // Carries only the shared user and role fields, so the event name alone tells this
            // event apart.
            params.putString("event_type", "yostarsdk_user_open_review");
            mFirebaseAnalytics.logEvent("yostarsdk_user_open_review", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    /**
     * 点击调查表
     */
    @Override
    public void ysdk_user_open_survey(String surveyId) {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_user_open_survey");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            common_fields(params);
            account_fields(params);
            addRoleInfo(params, UserConfig.getCurrentUser());
            // The survey id is stored as given, null included.
            params.putString("survey_id", surveyId);
            params.putString("event_type", "yostarsdk_user_open_survey");
            mFirebaseAnalytics.logEvent("yostarsdk_user_open_survey", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    @Override
    public void ysdk_del_account_intention() {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_del_account_intention");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            common_fields(params);
            account_fields(params);
            addRoleInfo(params, UserConfig.getCurrentUser());
            params.putString("event_type", "yostarsdk_del_account_intention");
            mFirebaseAnalytics.logEvent("yostarsdk_del_account_intention", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    @Override
    public void ysdk_del_account(String err_code) {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_del_account");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            common_fields(params);
            account_fields(params);
            addRoleInfo(params, UserConfig.getCurrentUser());
            params.putString("event_type", "yostarsdk_del_account");
            // err_code is passed through unchanged; yostarsdk_behavior_check uses the same
            // err_code key.
            params.putString("err_code", err_code);
            mFirebaseAnalytics.logEvent("yostarsdk_del_account", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    @Override
    public void ysdk_cancle_del_account(String uid) {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_cancle_del_account");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            common_fields(params);
            // The uid argument replaces the current user's loginUid as AIRI_UID, while Taltator_ID
            // still needs a current user; no role info is added.
            account_fields(params, uid);
            params.putString("event_type", "yostarsdk_cancle_del_account");
            mFirebaseAnalytics.logEvent("yostarsdk_cancle_del_account", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    /**
     * 错误日志
     *
     * @param err_msg
     */
    @Override
    public void ysdk_err(String err_msg) {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_err");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            common_fields(params);
            account_fields(params);
            addRoleInfo(params, UserConfig.getCurrentUser());
            // Unlike most events, this one puts no event_type key, so only the Firebase event name
            // identifies it.
            params.putString("err_msg", err_msg);
            mFirebaseAnalytics.logEvent("yostarsdk_err", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }


    /**
     * 该分档事件是用于统计用户付费档次。
     *
     * @param level
     * @param partner
     */
    @Override
    public void yostarsdk_user_paid_level(String level, String partner) {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_user_paid_level");
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            common_fields(bundle);
            account_fields(bundle);
            addRoleInfo(bundle, UserConfig.getCurrentUser());
            // Like yostarsdk_err, no event_type is put; paid_level and partner are the caller's
            // strings, sent unchanged.
            bundle.putString("paid_level", level);
            bundle.putString("partner", partner);
            mFirebaseAnalytics.logEvent("yostarsdk_user_paid_level", bundle);
            LogUtil.d(LOG_POINTS + bundle);
        }
    }

    /**
     * 用户自定义事件
     *
     * @param eventName 事件名
     * @param partner
     */
    @Override
    public void yostarsdk_user_paid_custom(String eventName, String partner) {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_user_paid_custom：" + eventName + " " + partner);
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // The caller's eventName is used both as event_type and as the Firebase event name, so
            // it has to meet Firebase's rules for event names.
            bundle.putString("event_type", eventName);
            bundle.putString("partner", partner);
            common_fields(bundle);
            account_fields(bundle);
            addRoleInfo(bundle, UserConfig.getCurrentUser());
            mFirebaseAnalytics.logEvent(eventName, bundle);
            LogUtil.d(LOG_POINTS + bundle);
        }
    }

    /**
     * 支付上报
     *
     * @param order_id              订单号
     * @param currency              货币单位
     * @param price                 商品实际成交价格
     * @param extraData             用户自定义参数，CP自定义参数
     * @param isFirstPurchase       首次购买
     * @param taltatorLogEventCommonPay
     */
    @Override
    public void purchase(String order_id, String currency, String price, String extraData, boolean isFirstPurchase, TaltatorLogEventCommonPay taltatorLogEventCommonPay) {
        LogUtil.d("FirebaseAnalyticsService purchase: " + " orderId:" + order_id + "   currency:" + currency
                + "   price:" + price + "   extra:" + extraData + "   isFirstPurchase:" + isFirstPurchase);
        // A null pay object is replaced by a new empty one, so payment_fields, which skips null,
        // still writes its keys from the new object's getters.
        if (null == taltatorLogEventCommonPay) {
            taltatorLogEventCommonPay = new TaltatorLogEventCommonPay();
        }
        if (mFirebaseAnalytics != null) {
            // A first purchase logs two events in a row: first_purchase_sdk here, then the
            // ordinary purchase event below.
            if (isFirstPurchase) {
                Bundle params = new Bundle();
                params.putString("event_type", "first_purchase_sdk");
                common_fields(params);
                account_fields(params);
                addRoleInfo(params, UserConfig.getCurrentUser());
                payment_fields(params, taltatorLogEventCommonPay);
                // Put after payment_fields, so the order_id argument replaces the pay object's
                // order number under ORDER_ID.
                params.putString("ORDER_ID", order_id);
                params.putString("EXTRADATA", extraData);
                mFirebaseAnalytics.logEvent("first_purchase_sdk", params);
                LogUtil.d(LOG_POINTS + params);
            }
            // This bundle is built from scratch even after a first purchase, so both events carry
            // the full set of fields.
            Bundle params = new Bundle();
            params.putString("event_type", "purchase");
            common_fields(params);
            account_fields(params);
            addRoleInfo(params, UserConfig.getCurrentUser());
            payment_fields(params, taltatorLogEventCommonPay);
            try {
                // value holds the price as a number, so "4.99" gives 4.99. Text such as "4,99"
                // throws NumberFormatException, which is caught, so the event is still sent
                // without value but with the price string.
                params.putDouble("value", Double.parseDouble(price));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The raw price string is kept next to value, so the amount still reaches Firebase
            // when parsing fails.
            params.putString("price", price);
            params.putString("ORDER_ID", order_id);
            params.putString("EXTRADATA", extraData);
            mFirebaseAnalytics.logEvent("purchase", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    /**
     * retention 2d
     */
    @Override
    public void retention_2d(String uid) {
        // Retention events carry the common fields and role info but no AIRI_UID or Taltator_ID.
        LogUtil.d("FirebaseAnalyticsService secondday_retention");
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("event_type", "secondday_retention");
            common_fields(bundle);
            addRoleInfo(bundle, UserConfig.getCurrentUser());
            mFirebaseAnalytics.logEvent("secondday_retention", bundle);
            LogUtil.d(LOG_POINTS + bundle);
        }
    }

    /**
     * retention 7d
     */
    @Override
    public void retention_7d(String uid) {
        LogUtil.d("FirebaseAnalyticsService seventhday_retention");
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // Same fields as the second-day event; only the event name and event_type differ.
            bundle.putString("event_type", "seventhday_retention");
            common_fields(bundle);
            addRoleInfo(bundle, UserConfig.getCurrentUser());
            mFirebaseAnalytics.logEvent("seventhday_retention", bundle);
            LogUtil.d(LOG_POINTS + bundle);
        }

    }

    @Override
    public void yostarsdk_behavior_check(String err_code, String err_msg, String captcha_id, String lot_number) {
        LogUtil.d("FirebaseAnalyticsService yostarsdk_behavior_check");
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("event_type", "yostarsdk_behavior_check");
            common_fields(bundle);
            account_fields(bundle);
            addRoleInfo(bundle, UserConfig.getCurrentUser());
            bundle.putString("err_code", err_code);
            bundle.putString("err_msg", err_msg);
            bundle.putString("captcha_id", captcha_id);
            bundle.putString("lot_number", lot_number);
            mFirebaseAnalytics.logEvent("yostarsdk_behavior_check", bundle);
            LogUtil.d(LOG_POINTS + bundle);
        }
    }

    /**
     * 用户行为事件上报
     * @param eventName 事件名
     * @param jsonParams json格式的键值对
     */
    @Override
    public void eventUpload(String eventName, String jsonParams) {
        LogUtil.d("FirebaseAnalyticsService eventUpload:" + eventName + " " + jsonParams);
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            common_fields(params);
            // No role info is added to these events, unlike most others.
            account_fields(params);
            if (!TextUtils.isEmpty(jsonParams)) {
                // LAZILY_PARSED_NUMBER keeps a JSON number in its source text, so {"level":5}
                // gives the string "5", where Gson's default would make it the Double 5.0 and send
                // "5.0".
                Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();
                // jsonParams must hold a JSON object; other input makes Gson throw, and the
                // exception is not caught here, so no event is sent.
                LinkedTreeMap<String, Object> map = gson.fromJson(jsonParams, LinkedTreeMap.class);
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    // Every value is sent as a string: a JSON null becomes a null string, and a
                    // nested object or array becomes its Java toString text. Keys are put after
                    // the common and account fields, so a JSON key such as PID replaces the SDK's
                    // value.
                    params.putString(key, Objects.toString(map.get(key), null));
                }
            }
            LogUtil.d("eventName: " + eventName + "   eventValue:" + jsonParams);
            mFirebaseAnalytics.logEvent(eventName, params);
            LogUtil.d(LOG_POINTS + params);
        }
    }

    /**
     * Adds game_role_id and game_role_name only when a user is given, and a null user leaves the
     * bundle unchanged. The bundle itself must not be null, since it is used without a check.
     */
    public void addRoleInfo(Bundle bundle, UserConfig user) {
        if (null != user) {
            bundle.putString("game_role_id", user.roleUid);
            bundle.putString("game_role_name", user.roleName);
        }
    }

    /**
     * 上报角色数据
     */
    @Override
    public void role_info_upload() {
        LogUtil.d("FirebaseAnalyticsService role_info_upload");
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            // Sends the current role with the common and account fields and no other keys.
            params.putString("event_type", "role_info_upload");
            common_fields(params);
            account_fields(params);
            addRoleInfo(params, UserConfig.getCurrentUser());
            mFirebaseAnalytics.logEvent("role_info_upload", params);
            LogUtil.d(LOG_POINTS + params);
        }
    }
}
