package com.taltator.airisdk.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The app settings from the server: app behaviour, store and customer-service config, and the
 * addresses of the network check.
 */
public class SettingEntity {
    public AppConfig APP_CONFIG;
    public StoreConfig STORE_CONFIG;
    public DetectionAddress DETECTION_ADDRESS;

    /**
     * App behaviour: captcha, agreements, account recovery, sharing, survey, purchase limits.
     */
    public static class AppConfig {
        public boolean GEETEST_ENABLE;
        public String GEETEST_ID;
        public String APP_GL;
        public boolean AGREEMENT_USER_AGE_CHECK;
        public AgreementVersion AGREEMENT_VERSION;
        public AccountRetrieval ACCOUNT_RETRIEVAL;
        public Share SHARE;
        public String SURVEY_POPUP_TYPE;
        public RechargeLimit RECHARGE_LIMIT;
        public ArrayList<String> AUTO_LOGIN_URL;
    }

    /**
     * The account recovery page and whether it pops up on the first login.
     */
    public static class AccountRetrieval {
        public boolean FIRST_LOGIN_POPUP;
        public String PAGE_URL;
    }

    /**
     * The share platforms and whether each is enabled.
     */
    public static class Share {
        public ShareItem Facebook;
        public ShareItem Twitter;
        public ShareItem Instagram;
    }

    /**
     * One share platform.
     */
    public static class ShareItem {
        public boolean Enabled;
    }

    /**
     * Whether the age-based purchase limit applies.
     */
    public static class RechargeLimit {
        public boolean Enable;
    }

    /**
     * Store and customer-service config: help desk, login button order, guest creation.
     */
    public static class StoreConfig {
        public AiHelp AI_HELP;
        public Login LOGIN;
        public int GUEST_CREATE_METHOD;
        public boolean SAMSUNG_SANDBOX_MODE;
        public int CUSTOMER_TYPE;
        public String CUSTOMER_SERVICE_URL;
        public String CUSTOMER_EMAIL;
        public String ACCESS_KEY_ID;
        public String ACCESS_KEY_SECRET;
    }

    /**
     * The help desk: Mode "robot" opens the bot, DisplayType "WebView" the in-app page.
     */
    public static class AiHelp {
        public String Mode;
        public String DisplayType;
        public String Enable;
        public String AppKey;
        public String Domain;
        public String AppId;
    }

    /**
     * The order of the login buttons.
     */
    public static class Login {
        public List<String> SORT;
    }

    /**
     * The network check: automatic (ENABLE), manual (ENABLE_MANUAL) and the addresses to check.
     */
    public static class DetectionAddress {
        public boolean ENABLE;
        public boolean ENABLE_MANUAL;
        public List<String> ADDRESS;
    }
}
