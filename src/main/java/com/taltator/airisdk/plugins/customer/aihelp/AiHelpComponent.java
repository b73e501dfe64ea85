/*
 * Connects the SDK to the AIHelp customer-service library through one lazily created instance.
 * init checks an enable setting, then resolves the app key, domain and app id from the SDK
 * settings, falling back to the asset config of the current pay store. With all three found, it
 * sets the language, initializes AIHelp and registers a callback that sets mInitFlag, then sends
 * the Firebase push token. showAiHelpFAQs does nothing until that callback has fired. After that
 * it refreshes the token, sends user info, chooses the bot or human conversation from the store
 * mode, and opens the FAQ sections.
 */
package com.taltator.airisdk.plugins.customer.aihelp;

import android.app.Activity;
import android.text.TextUtils;

import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.config.PayChannel;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.model.AssetConfigEntity;
import com.taltator.airisdk.core.model.SettingEntity;
import com.taltator.airisdk.core.plugins.third.ICustomerServiceComponent;
import com.taltator.airisdk.core.utils.AppUtils;
import com.taltator.airisdk.core.utils.GsonUtils;
import com.taltator.airisdk.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.utils.DeviceUuidFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AiHelpComponent implements ICustomerServiceComponent {

    /**
     * Marked volatile for the double-checked locking in getInstance, so a thread that skips the
     * lock still sees a fully built instance.
     */
    private static volatile AiHelpComponent component;
    /**
     * Set only by AIHelp's initialized callback, not by init itself. While it is false,
     * showAiHelpFAQs returns at once.
     */
    private boolean mInitFlag = false;

    private AiHelpComponent() {
    }

    /**
     * The outer null check avoids locking once the instance exists. The inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static AiHelpComponent getInstance() {
        if (component == null) {
            synchronized (AiHelpComponent.class) {
                if (component == null) {
                    component = new AiHelpComponent();
                }
            }
        }
        return component;
    }

    @Override
    public void init(Activity activity) {
        String strEnable = SdkConfig.getAihelpEnable();
        // A non-empty setting is parsed as an int, and a non-numeric string throws
        // NumberFormatException. An empty setting falls back to getCurrentAihelp. Only exactly 0
        // disables AIHelp, so "1" or "2" both continue.
        int enable = !TextUtils.isEmpty(strEnable) ? Integer.parseInt(strEnable) : SdkConfig.getCurrentAihelp();
        if (enable == 0) {
            LogUtil.e("AiHelpComponent init:  not enable");
            return;
        }

        // sdk设置提供
        String appKey = SdkConfig.getAihelpAppKey();
        String domain = SdkConfig.getAihelpDomain();
        String appId = SdkConfig.getAihelpAppID();
        // The asset fallback runs when any one of the three values is missing. A matching store
        // then replaces all three, even those the settings had supplied.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appId)) {
            LogUtil.e("AiHelpComponent init:  net is not set");
            // 回退到 asset 中当前商店的配置
            AssetConfigEntity.RegionsBean.AreaBean.StoreBean store = null;
            // The pay store id is compared against four channels. An id matching none leaves store
            // null and the values unchanged, so the check below usually ends init.
            if (TextUtils.equals(SdkConfig.getPayStoreId(), PayChannel.ONESTORE.getPayStore())) {
                store = SdkConfig.getCurrentAssetConfig().getOneStore();
            } else if (TextUtils.equals(SdkConfig.getPayStoreId(), PayChannel.GOOGLEPLAY.getPayStore())) {
                store = SdkConfig.getCurrentAssetConfig().getGooglePlay();
            } else if (TextUtils.equals(SdkConfig.getPayStoreId(), PayChannel.AMAZON.getPayStore())) {
                store = SdkConfig.getCurrentAssetConfig().getAmazon();
            } else if (TextUtils.equals(SdkConfig.getPayStoreId(), PayChannel.SAMSUNG.getPayStore())) {
                store = SdkConfig.getCurrentAssetConfig().getSamsung();
            }

            if (store != null) {
                appKey = store.getAihelp_Api_Key();
                domain = store.getAihelp_Domain();
                appId = store.getAihelp_Appid();
            }
        }
        // Returning here leaves mInitFlag false, so later FAQ requests are ignored.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appId)) {
            LogUtil.e("AiHelpComponent init:  config is not set");
            return;
        }

        // 根据区服
        String sdkLanguage = AppUtils.getSDKLanguageAera();
        AIHelpSupport.updateSDKLanguage(sdkLanguage);
        AIHelpSupport.init(
                activity,
                appKey,
                domain,
                appId
        );
        // The flag flips only when AIHelp reports it is ready, which may be after init has
        // returned.
        AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
            @Override
            public void onAIHelpInitialized() {
                mInitFlag = true;
            }
        });

        setFcmPushToken(SdkConfig.getFirebaseToken());
    }

    @Override
    public void setFcmPushToken(String token) {

        LogUtil.d("setPushToken: " + token);
        AIHelpSupport.setPushTokenAndPlatform(token, PushPlatform.FIREBASE);
    }

    @Override
    public void showAiHelpFAQs(Activity activity, String traceId) {
        if (!mInitFlag) {
            LogUtil.i("AiHelpComponent have not init");
            return;
        }

        // The current token is sent again on every FAQ open, so a token that changed after init
        // still reaches AIHelp.
        setFcmPushToken(SdkConfig.getFirebaseToken());

        // 客服模式控制, 从商店配置里获取
        SettingEntity.AiHelp aiHelp = SdkConfig.getStoreConfig().AI_HELP;
        // Mode defaults to an empty string. Any value other than exactly "robot", including this
        // default, selects human support below.
        String supportMode = "";
        if (aiHelp != null && SdkConfig.getStoreConfig().AI_HELP.Mode != null)
            supportMode = SdkConfig.getStoreConfig().AI_HELP.Mode;

        UserConfig user = UserConfig.getCurrentUser();
        String serverId = user.serverId;
        String uid = user.roleUid;
        String roleName = user.roleName;
        // Both values are parsed from JSON strings held on the user. A null tags result is
        // replaced below, and a null customFields is skipped.
        List<String> tags = GsonUtils.gsonToBean(user.tags, ArrayList.class);
        HashMap<String, Object> customFields = (HashMap<String, Object>) GsonUtils.gsonToBean(user.customField, HashMap.class);
        // The literal string "null" is treated as a missing role id and takes the anonymous
        // branch.
        if (TextUtils.equals(uid, "null")) {
            LogUtil.i("AiHelpComponent roleUid is null string");
            uid = "";
        }
        if (TextUtils.isEmpty(uid)) {
            // An anonymous user is identified by the device id, server "-1" and the name
            // "anonymous", with no tags, custom data or push token.
            net.aihelp.config.UserConfig userConfig = new net.aihelp.config.UserConfig.Builder().
                    setUserId(DeviceUuidFactory.id(activity))//设置用户id
                    .setServerId("-1")//设置区服id
                    .setUserName("anonymous")//设置用户名称
                    .build();
            AIHelpSupport.updateUserInfo(userConfig);
        } else {
            if (tags == null)
                tags = new ArrayList<>();
            // The server id becomes the last tag. For example, tags ["vip"] with server "s1" join
            // to "vip,s1".
            tags.add(serverId);
            String tagsString = listToString(tags, ",");
            // Keys are written in this order: the link fields, then role-uid and sdk-version, then
            // the user's custom fields, which can overwrite an earlier key of the same name.
            // trace-id is added only when it is non-empty. A JSONException skips the remaining
            // puts, but the partly filled object is still sent.
            JSONObject customData = buildCustomData();
            // 拼接uid
            try {
                customData.put("role-uid", uid);
                customData.put("sdk-version", TaltaTorSDK.VERSION);
                if (customFields != null) {
                    for (Map.Entry<String, Object> entry : customFields.entrySet()) {
                        customData.put(entry.getKey(), entry.getValue());
                    }
                }
                if (!TextUtils.isEmpty(traceId))
                    customData.put("trace-id", traceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            net.aihelp.config.UserConfig userConfig = new net.aihelp.config.UserConfig.Builder().
                    setUserId(uid)//设置角色id
                    .setUserName(roleName)//设置用户名称
                    .setServerId(serverId)//设置区服id
                    .setUserTags(tagsString)//设置用户tag
                    .setCustomData(customData.toString())//设置自定的key value
                    .setPushPlatform(PushPlatform.FIREBASE)//设置push platform
                    .setPushToken(SdkConfig.getFirebaseToken())//设置push token
                    .build();
            AIHelpSupport.updateUserInfo(userConfig);
        }

        // ConversationConfig
        ConversationConfig.Builder conversationBuilder = new ConversationConfig.Builder();
        conversationBuilder.setAlwaysShowHumanSupportButtonInBotPage(true);
        conversationBuilder.setConversationIntent(TextUtils.equals(supportMode, "robot") ? ConversationIntent.BOT_SUPPORT : ConversationIntent.HUMAN_SUPPORT);
        // FAQ config
        FaqConfig.Builder builder = new FaqConfig.Builder();
        // ALWAYS makes the conversation entry visible on every FAQ page, with the intent chosen
        // above.
        builder.setShowConversationMoment(ShowConversationMoment.ALWAYS)
                .setConversationConfig(conversationBuilder.build());
        AIHelpSupport.showAllFAQSections(builder.build());
    }

    /**
     * Appends the separator after every element, then cuts off the last character. For ["a","b"]
     * and "," this gives "a,b," and then "a,b", which works only for a one-character separator. A
     * null or empty list, or a null separator, gives "".
     */
    private static String listToString(List<String> list, String separator) {
        if (list != null && list.size() != 0 && separator != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String string : list)
                stringBuilder.append(string).append(separator);
            return stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        return "";
    }

    /**
     * Each value is concatenated onto "", so a null field is stored as the string "null". A null
     * user gives an empty object.
     */
    private static JSONObject buildCustomData() {
        JSONObject data = new JSONObject();
        UserConfig user = UserConfig.getCurrentUser();
        if (user != null) {
            try {
                data.put("sdk-uid", "" + user.loginUid);
                data.put("link-fb", "" + user.facebook_username);
                data.put("link-tw", "" + user.twitter_username);
                data.put("link-taltator", "" + user.taltator_username);
                data.put("link-gmail", "" + user.google_username);
                data.put("link-apple", "" + user.apple_username);
                data.put("link-apple_hk", "" + user.apple_username_hk);
                data.put("link-apple_jp", "" + user.apple_username_jp);
                data.put("link-amazon", "" + user.amazon_username);
                data.put("link-steam", "" + user.steam_username);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

}
