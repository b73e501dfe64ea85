/*
 * Creates the result maps that report each SDK operation back to the caller. Every map names its
 * callback under "METHOD" and starts with default values: empty strings, false, or an R_CODE of 0
 * with R_MSG "success". Each call returns a new HashMap, so a caller can overwrite the defaults
 * without affecting any other result. Only buildInitResult reads state, taking the emulator check
 * and the current user's login data. The init, link, unlink and login builders fold platform codes
 * 101 and 102 into 6.
 */
package com.taltator.airisdk.core.utils;

import android.text.TextUtils;

import com.taltator.airisdk.core.config.UserConfig;

import java.util.HashMap;

public class ToUnityResult {
    /**
     * Reports the emulator check as 1 or 0 rather than a boolean. The login fields come from
     * UserConfig.getCurrentUser(), which is dereferenced without a null check.
     */
    public static HashMap<String, Object> buildInitResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("R_VIRTUAL", DeviceUtils.isEmulator() ? 1 : 0);
        result.put("METHOD", "OnInitNotify");
        result.put("SHOW_LOG", false);
        result.put("SDK_PID", "");
        UserConfig user = UserConfig.getCurrentUser();
        // The loginToken alone decides the logged-out branch. A user with a loginUid but a null or
        // empty token still reports empty ids, an empty name and LOGIN_PLATFORM -1.
        if (TextUtils.isEmpty(user.loginToken)) {
            result.put("LOGIN_UID", "");
            result.put("LOGIN_UID_2", "");
            result.put("LOGIN_PLATFORM", -1);
            result.put("LOGIN_NAME", "");
        } else {
            result.put("LOGIN_UID", user.loginUid);
            result.put("LOGIN_UID_2", user.loginUid2);
            // getLoginPlatform is read once into a local so the mapping below tests one value. For
            // example, 102 is reported as 6 and 5 is reported as 5.
            int loginPlatform = user.getLoginPlatform();
            result.put("LOGIN_PLATFORM", loginPlatform == 101 || loginPlatform == 102 ? 6 : loginPlatform); // unity: 101、102 均上报为 6
            result.put("LOGIN_NAME", user.getLoginUserName());
        }
        return result;
    }

    /**
     * Applies the same platform folding to the argument: 101 gives 6 and 3 stays 3. SOCAIL_NAME
     * starts empty.
     */
    public static HashMap<String, Object> buildLinkResult(int platform) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnLinkNotify");
        result.put("LINK_PLATFORM", platform == 101 || platform == 102 ? 6 : platform);
        result.put("SOCAIL_NAME", "");
        return result;
    }

    /**
     * Built the same way as the link result, with only the METHOD name changed.
     */
    public static HashMap<String, Object> buildUnlinkResult(int platform) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnUnLinkNotify");
        result.put("LINK_PLATFORM", platform == 101 || platform == 102 ? 6 : platform);
        result.put("SOCAIL_NAME", "");
        return result;
    }

    /**
     * Only LOGIN_PLATFORM is taken from the argument. Unlike the init result, every uid, name,
     * linked account, migration code and token field starts as an empty string.
     */
    public static HashMap<String, Object> buildLoginResult(int platform) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnLoginNotify");
        result.put("LOGIN_PLATFORM", platform == 101 || platform == 102 ? 6 : platform);
        result.put("LOGIN_UID", "");
        result.put("LOGIN_UID_2", "");
        result.put("LOGIN_NAME", "");
        result.put("TALTATOR_NAME", "");
        result.put("GOOGLE_EMAIL", "");
        result.put("APPLE_ID", "");
        result.put("APPLE_ID_HK", "");
        result.put("APPLE_ID_JP", "");
        result.put("FACEBOOK_NAME", "");
        result.put("TWITTER_NAME", "");
        result.put("AMAZON_NAME", "");
        result.put("MIGRATION_CODE", "");
        result.put("LOGIN_TOKEN", "");
        return result;
    }

    /**
     * ORDER_ID and EXTRA_DATA start empty.
     */
    public static HashMap<String, Object> buildPayResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnPayNotify");
        result.put("ORDER_ID", "");
        result.put("EXTRA_DATA", "");
        return result;
    }

    public static HashMap<String, Object> buildQuerySkuDetailsResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnQuerySkuDetailsNotify");
        result.put("SKUS", "");
        return result;
    }

    /**
     * Unlike the plain SKU query result, this one also carries the R_CODE 0 and R_MSG "success"
     * defaults next to an empty SKUS.
     */
    public static HashMap<String, Object> buildQuerySkuDetailsWithDiscountResult(){
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnQuerySkuDetailsWithDiscountNotify");
        result.put("R_CODE", 0);
        result.put("R_MSG", "success");
        result.put("SKUS", "");
        return result;
    }

    /**
     * Each builder from here through buildSwitchAreaResult sets only METHOD. Any status or payload
     * keys must be added by whoever uses the map.
     */
    public static HashMap<String, Object> buildClearCacheResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnClearSdkCacheNotify");
        return result;
    }

    public static HashMap<String, Object> buildSystemShareResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnSystemShareNotify");
        return result;
    }

    public static HashMap<String, Object> buildDeleteAccountResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnDeleteAccountNotify");
        return result;
    }
    public static HashMap<String, Object> buildRebornAccountResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnRebornAccountNotify");
        return result;
    }
    public static HashMap<String, Object> buildLogoutAccountResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnLogoutNotify");
        return result;
    }
    public static HashMap<String, Object> buildTranscodeResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnMigrationCodeNotify");
        return result;
    }
    public static HashMap<String, Object> buildTaltatorReqResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnVerificationCodeNotify");
        return result;
    }
    public static HashMap<String, Object> buildUserSurveyResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnUserSurveyNotify");
        return result;
    }
    public static HashMap<String, Object> buildSwitchAreaResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnSwitchAreaServerNotify");
        return result;
    }

    /**
     * The given text is stored unchanged as SOURCE_TEXT; a null is stored as a null value, since
     * HashMap accepts null values. LEGALITY defaults to false, so an unfilled result reads as not
     * legal even though R_CODE says success.
     */
    public static HashMap<String, Object> buildQueryTextLegalityResult(String text){
        HashMap<String, Object> result = new HashMap<>();
        result.put("R_CODE", 0);
        result.put("R_MSG", "success");
        result.put("METHOD", "OnQueryTextLegalityNotify");
        result.put("LEGALITY", false);
        result.put("SOURCE_TEXT", text);
        result.put("CENSORED_TEXT", "");
        return result;
    }
    /**
     * NOTIFICATION_ID and EXTRA start empty, with the success defaults.
     */
    public static HashMap<String, Object> buildPushResult(){
        HashMap<String, Object> result = new HashMap<>();
        result.put("R_CODE", 0);
        result.put("R_MSG", "success");
        result.put("METHOD", "OnPushMsgReceivedNotify");
        result.put("NOTIFICATION_ID", "");
        result.put("EXTRA", "");
        return result;
    }

    /**
     * IDENTIFIER defaults to 0. Integer.valueOf boxes the value explicitly, which stores the same
     * Integer that autoboxing gives in the other builders.
     */
    public static HashMap<String, Object> buildLocalPushResult(){
        HashMap<String, Object> result = new HashMap<>();
        result.put("R_CODE", Integer.valueOf(0));
        result.put("R_MSG", "success");
        result.put("METHOD", "OnLocalNotificationBuildNotify");
        result.put("IDENTIFIER", Integer.valueOf(0));
        return result;
    }

    /**
     * Sets only METHOD.
     */
    public static HashMap<String, Object> buildTaltatorPassTokenResult(){
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnAccountCenterNotify");
        return result;
    }

    /**
     * DATA starts as an empty string with the success defaults.
     */
    public static HashMap<String, Object> buildAdjustIDResult(){
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnFetchDeviceTrackingIDNotify");
        result.put("R_CODE", Integer.valueOf(0));
        result.put("R_MSG", "success");
        result.put("DATA", "");
        return result;
    }

    /**
     * BIRTH starts as an empty string with the success defaults.
     */
    public static HashMap<String, Object> buildSetBirthdayResult(){
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnSetBrithNotify");
        result.put("R_CODE", Integer.valueOf(0));
        result.put("R_MSG", "success");
        result.put("BIRTH", "");
        return result;
    }

    /**
     * Carries the success defaults with IS_BOUND set to false.
     */
    public static HashMap<String, Object> buildQueryEmailBindStateResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnQueryEmailBindStateNotify");
        result.put("R_CODE", 0);
        result.put("R_MSG", "success");
        result.put("IS_BOUND", false);  // 默认未绑定
        return result;
    }

    /**
     * Carries only METHOD and the success defaults.
     */
    public static HashMap<String, Object> buildBindEmailResult(){
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnBindEmailNotify");
        result.put("R_CODE", 0);
        result.put("R_MSG", "success");
        return result;
    }

    /**
     * The four achievement builders store the given id unchanged under ACHIEVEMENT_ID and differ
     * only in METHOD.
     */
    public static HashMap<String, Object> buildAchievementUnlockResult(String achievementId) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnAchievementUnlockNotify");
        result.put("ACHIEVEMENT_ID", achievementId);
        return result;
    }

    public static HashMap<String, Object> buildAchievementIncrementResult(String achievementId) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnAchievementIncrementNotify");
        result.put("ACHIEVEMENT_ID", achievementId);
        return result;
    }

    public static HashMap<String, Object> buildAchievementSetStepsResult(String achievementId) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnAchievementSetStepsNotify");
        result.put("ACHIEVEMENT_ID", achievementId);
        return result;
    }

    public static HashMap<String, Object> buildAchievementRevealResult(String achievementId) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("METHOD", "OnAchievementRevealNotify");
        result.put("ACHIEVEMENT_ID", achievementId);
        return result;
    }

}
