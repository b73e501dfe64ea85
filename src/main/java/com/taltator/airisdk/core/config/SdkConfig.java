package com.taltator.airisdk.core.config;

import android.text.TextUtils;

import com.taltator.airisdk.core.model.AgreementVersion;
import com.taltator.airisdk.core.model.AssetConfigEntity;
import com.taltator.airisdk.core.model.SettingEntity;
import com.taltator.airisdk.core.utils.GsonUtils;
import com.taltator.airisdk.core.utils.SPUtils;

/**
 * The SDK's configuration: init parameters, the server settings and local state, persisted in
 * SPUtils; plus the area config read once from assets/SDKConfigSettings.json. Server settings win
 * over the asset config where both have a value.
 */
public class SdkConfig {
    private static final String KEY_PID = "sdk_pid";
    private static final String KEY_PAY_STORE = "pay_store_id";
    private static final String KEY_SDK_URL = "sdk_url";
    private static final String KEY_NEW_DEVICE = "new_device";
    private static final String KEY_FIRST_INIT = "first_init_time";
    private static final String KEY_PORTRAIT = "is_portrait";
    private static final String KEY_EUROPE_UNION = "europe_union";
    private static final String KEY_AREA = "current_area";
    private static final String KEY_AREA_CONFIG = "current_asset_config";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_FIREBASE_TOKEN = "firebase_token";
    /** Legacy session of an older SDK version, migrated at login. */
    private static final String KEY_UID2 = "loginUid2";
    private static final String KEY_TOKEN2 = "loginToken2";
    private static final String KEY_AUTO_RECOVERY = "auto_account_recovery";
    private static final String KEY_DELETE_URL = "account_delete_notify_url";
    private static final String KEY_RECOVERED_URL = "account_recovered_notify_url";
    private static final String KEY_DELETE_EXTRA = "delete_extra_data";
    private static final String KEY_LINK_EMAIL7 = "login_link_email7_";
    private static final String KEY_KR14 = "kr14_checked_";
    private static final String KEY_USER_AGREEMENT = "user_agreement_version";
    private static final String KEY_CREDIT_AGREEMENT = "credit_agreement_version";
    private static final String KEY_UNDER_AGE = "under_age_agreement";

    private static AssetConfigEntity assetConfig;
    /** The last parsed settings and the JSON they came from. */
    private static String settingsJson;
    private static SettingEntity settings;

    private static SPUtils sp() {
        return SPUtils.getInstance();
    }

    public static String getSdkPid() {
        return sp().getString(KEY_PID);
    }

    public static void setSdkPid(String pid) {
        sp().put(KEY_PID, pid);
    }

    public static String getPayStoreId() {
        return sp().getString(KEY_PAY_STORE);
    }

    public static void setPayStoreId(String payStoreId) {
        sp().put(KEY_PAY_STORE, payStoreId);
    }

    public static String getSdkUrl() {
        return sp().getString(KEY_SDK_URL);
    }

    public static void setSdkUrl(String sdkUrl) {
        sp().put(KEY_SDK_URL, sdkUrl);
    }

    public static void setNewDevice(boolean newDevice) {
        sp().put(KEY_NEW_DEVICE, newDevice);
    }

    /** Millis of the first successful init on this device; 0 = never. */
    public static long getFirstInitTime() {
        return sp().getLong(KEY_FIRST_INIT);
    }

    public static void setFirstInitTime(long millis) {
        sp().put(KEY_FIRST_INIT, millis);
    }

    public static boolean getIsPortrait() {
        return sp().getBoolean(KEY_PORTRAIT);
    }

    public static void setIsPortrait(boolean portrait) {
        sp().put(KEY_PORTRAIT, portrait);
    }

    public static void setEuropeUnion(boolean europeUnion) {
        sp().put(KEY_EUROPE_UNION, europeUnion);
    }

    public static boolean isKrChannel() {
        return TextUtils.equals(sp().getString(KEY_AREA), "Kr");
    }

    public static boolean isJpChannel() {
        return TextUtils.equals(sp().getString(KEY_AREA), "Jp");
    }

    public static boolean isTwChannel() {
        return TextUtils.equals(sp().getString(KEY_AREA), "Tw");
    }

    public static boolean isMnChannel() {
        return TextUtils.equals(sp().getString(KEY_AREA), "Mn");
    }

    /**
     * The asset config, read on first use.
     */
    public static AssetConfigEntity getAssetConfig() {
        if (assetConfig == null) {
            assetConfig = GsonUtils.gsonToBean(GsonUtils.getAssetJson(GameApplication.getApplication(),
                    "SDKConfigSettings.json"), AssetConfigEntity.class);
        }
        return assetConfig;
    }

    /**
     * The config of the area chosen at init (kept across launches); null before any init.
     */
    public static AssetConfigEntity.RegionsBean.AreaBean getCurrentAssetConfig() {
        return GsonUtils.gsonToBean(sp().getString(KEY_AREA_CONFIG), AssetConfigEntity.RegionsBean.AreaBean.class);
    }

    public static void setCurrentAssetConfig(AssetConfigEntity.RegionsBean.AreaBean areaConfig, String areaName) {
        sp().put(KEY_AREA_CONFIG, GsonUtils.gsonToString(areaConfig));
        sp().put(KEY_AREA, areaName);
    }

    /**
     * Stores the settings the server sent at init.
     */
    public static void setSettings(SettingEntity settingEntity) {
        sp().put(KEY_SETTINGS, GsonUtils.gsonToString(settingEntity));
    }

    private static SettingEntity getSettings() {
        String json = sp().getString(KEY_SETTINGS);
        if (!json.equals(settingsJson)) {
            SettingEntity parsed = GsonUtils.gsonToBean(json, SettingEntity.class);
            settings = parsed != null ? parsed : new SettingEntity();
            settingsJson = json;
        }
        return settings;
    }

    /** The app part of the server settings; empty when none are stored. */
    public static SettingEntity.AppConfig getAppConfig() {
        SettingEntity.AppConfig appConfig = getSettings().APP_CONFIG;
        return appConfig != null ? appConfig : new SettingEntity.AppConfig();
    }

    /** The store part of the server settings; empty when none are stored. */
    public static SettingEntity.StoreConfig getStoreConfig() {
        SettingEntity.StoreConfig storeConfig = getSettings().STORE_CONFIG;
        return storeConfig != null ? storeConfig : new SettingEntity.StoreConfig();
    }

    /** The network check addresses of the server settings; null when none are stored. */
    public static SettingEntity.DetectionAddress getDetectionAddress() {
        return getSettings().DETECTION_ADDRESS;
    }

    /** 1 AIHelp, 2 help page URL, 3 email, else the store's asset config. */
    public static int getCustomerType() {
        return getStoreConfig().CUSTOMER_TYPE;
    }

    public static String getCustomerServiceURL() {
        return getStoreConfig().CUSTOMER_SERVICE_URL;
    }

    public static String getCustomerEmailAddr() {
        return getStoreConfig().CUSTOMER_EMAIL;
    }

    /** The server's AIHelp switch ("0" = off); null or empty when unset. */
    public static String getAihelpEnable() {
        SettingEntity.AiHelp aiHelp = getStoreConfig().AI_HELP;
        return aiHelp != null ? aiHelp.Enable : null;
    }

    /** The area's AIHelp switch from the asset config (0 = off). */
    public static int getCurrentAihelp() {
        return getCurrentAssetConfig().getAihelp();
    }

    public static String getAihelpAppKey() {
        SettingEntity.AiHelp aiHelp = getStoreConfig().AI_HELP;
        return aiHelp != null ? aiHelp.AppKey : null;
    }

    public static String getAihelpDomain() {
        SettingEntity.AiHelp aiHelp = getStoreConfig().AI_HELP;
        return aiHelp != null ? aiHelp.Domain : null;
    }

    public static String getAihelpAppID() {
        SettingEntity.AiHelp aiHelp = getStoreConfig().AI_HELP;
        return aiHelp != null ? aiHelp.AppId : null;
    }

    /** The log store access key id from the server settings (encrypted). */
    public static String getAccessKeyId() {
        return getStoreConfig().ACCESS_KEY_ID;
    }

    public static String getAccessKeySecret() {
        return getStoreConfig().ACCESS_KEY_SECRET;
    }

    public static String getFirebaseToken() {
        return sp().getString(KEY_FIREBASE_TOKEN);
    }

    public static void setFirebaseToken(String token) {
        sp().put(KEY_FIREBASE_TOKEN, token);
    }

    public static String getLoginUid2() {
        return sp().getString(KEY_UID2);
    }

    public static String getLoginToken2() {
        return sp().getString(KEY_TOKEN2);
    }

    /** Clears the legacy uid. */
    public static void clearLoginUid2() {
        sp().remove(KEY_UID2);
    }

    /** Clears the legacy token. */
    public static void clearLoginToken2() {
        sp().remove(KEY_TOKEN2);
    }

    /** True once the first-login account recovery page was shown. */
    public static boolean getAutoAccountRecovery() {
        return sp().getBoolean(KEY_AUTO_RECOVERY);
    }

    public static void setAutoAccountRecovery(boolean shown) {
        sp().put(KEY_AUTO_RECOVERY, shown);
    }

    public static String getAccountDeleteNotifyUrl() {
        return sp().getString(KEY_DELETE_URL);
    }

    public static void setAccountDeleteNotifyUrl(String url) {
        sp().put(KEY_DELETE_URL, url);
    }

    public static String getAccountRecoveredNotifyUrl() {
        return sp().getString(KEY_RECOVERED_URL);
    }

    public static void setAccountRecoveredNotifyUrl(String url) {
        sp().put(KEY_RECOVERED_URL, url);
    }

    public static String getDeleteExtraData() {
        return sp().getString(KEY_DELETE_EXTRA);
    }

    public static void setDeleteExtraData(String extraData) {
        sp().put(KEY_DELETE_EXTRA, extraData);
    }

    /** Millis when the user chose to skip the link-email prompt for 7 days; 0 = never. */
    public static long getLoginLinkEmail7(String loginUid) {
        return sp().getLong(KEY_LINK_EMAIL7 + loginUid);
    }

    public static void setLoginLinkEmail7(String loginUid, long millis) {
        sp().put(KEY_LINK_EMAIL7 + loginUid, millis);
    }

    /** Whether the user passed the Korean age check (14+). */
    public static boolean getKR14Checked(String loginUid) {
        return sp().getBoolean(KEY_KR14 + loginUid);
    }

    public static void setKR14Checked(String loginUid) {
        sp().put(KEY_KR14 + loginUid, true);
    }

    /** True when the server's user agreement is newer than the one accepted. */
    public static boolean isUserAgreementUpdate(AgreementVersion version) {
        return version != null && version.USER_AGREEMENT > sp().getInt(KEY_USER_AGREEMENT);
    }

    /** True when the server's credit investigation agreement is newer than the one accepted. */
    public static boolean isCreditAgreementUpdate(AgreementVersion version) {
        return version != null && version.CREDIT_INVESTIGATION > sp().getInt(KEY_CREDIT_AGREEMENT);
    }

    /** Records the agreement versions the user accepted (none when the settings name none). */
    public static void setAgreementAccepted(AgreementVersion version) {
        if (version == null) {
            return;
        }
        sp().put(KEY_USER_AGREEMENT, version.USER_AGREEMENT);
        sp().put(KEY_CREDIT_AGREEMENT, version.CREDIT_INVESTIGATION);
    }

    /** Whether the minors shop agreement was accepted. */
    public static boolean getUnderAgeAgrement() {
        return sp().getBoolean(KEY_UNDER_AGE);
    }

    public static void setUnderAgeAgrement(boolean accepted) {
        sp().put(KEY_UNDER_AGE, accepted);
    }
}
