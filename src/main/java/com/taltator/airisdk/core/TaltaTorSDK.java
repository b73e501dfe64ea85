/*
 * Static entry point for a game. It works out a region from the bundled asset config, initializes
 * the SDK for that region, and then forwards login, payment, sharing, surveys, web views,
 * notifications, achievements and analytics calls to plugin components obtained from PluginManage.
 * init must run first: it stores the area, SDK URL, store id and player id in SdkConfig, and only
 * at its very end sets the private flag that isInit reads. Most other entry points return early
 * while that flag is false. Results reach the game asynchronously as HashMaps built by
 * ToUnityResult and handed to the callback registered through setCallBack.
 */
package com.taltator.airisdk.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.taltator.airisdk.core.config.GMOPayMethod;
import com.taltator.airisdk.core.config.GameApplication;
import com.taltator.airisdk.core.config.MyActivityManager;
import com.taltator.airisdk.core.config.OpenType;
import com.taltator.airisdk.core.config.PaymentMode;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.model.AreaInfoEntity;
import com.taltator.airisdk.core.model.AssetConfigEntity;
import com.taltator.airisdk.core.model.SdkCallBackManager;
import com.taltator.airisdk.core.model.SettingEntity;
import com.taltator.airisdk.core.plugins.PluginManage;
import com.taltator.airisdk.core.plugins.analytics.IAnalyticsComponent;
import com.taltator.airisdk.core.plugins.callback.ResaultCallback;
import com.taltator.airisdk.core.plugins.core.CoreComponent;
import com.taltator.airisdk.core.plugins.net.NetCheckComponent;
import com.taltator.airisdk.core.plugins.pay.IPayComponent;
import com.taltator.airisdk.core.plugins.pay.gmo.PayGmoComponent;
import com.taltator.airisdk.core.plugins.share.BaseShareContent;
import com.taltator.airisdk.core.plugins.third.ICustomerServiceComponent;
import com.taltator.airisdk.core.utils.AppUtils;
import com.taltator.airisdk.core.utils.CheckUtils;
import com.taltator.airisdk.core.utils.DeviceUtils;
import com.taltator.airisdk.core.utils.GameBlurBgManager;
import com.taltator.airisdk.core.utils.GsonUtils;
import com.taltator.airisdk.core.utils.LogUtil;
import com.taltator.airisdk.core.utils.ParameterUtils;
import com.taltator.airisdk.core.utils.TipUtil;
import com.taltator.airisdk.core.utils.ToUnityResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @description The main interface of AiriSDK
 */
public class TaltaTorSDK {
    public static final String VERSION = "4.17.4";
    /**
     * 登录标志
     */
    public static boolean mHasLoginFlag = false;
    /**
     * SDK初始化标志
     */
    private static boolean mSdkInitFlag = false;

    /**
     * Single callback through which every asynchronous result is delivered. The map carries keys
     * that the methods below fill in, such as R_CODE, R_MSG, DATA and SDK_PID, on top of whatever
     * the ToUnityResult builder put there.
     */
    public interface SdkCallBack {
        void onCallBack(HashMap<String, Object> paramsMap);
    }

    /**
     * 用于设置SDK的回调接口
     *
     * @param callBack
     */
    public static void setCallBack(SdkCallBack callBack) {
        // A null callback is ignored, so any callback registered earlier stays in place instead of
        // being cleared.
        if (callBack == null) {
            return;
        }
        SdkCallBackManager.setCallBack(callBack);
    }

    /**
     * 用于获取AssetConfig.json里区服配置的Area名字
     *
     * @param activity
     * @return
     */
    public static String getAreaServer(Activity activity) {
        // The context is recorded before anything else, so the asset config can be read even when
        // init has not run yet.
        if (activity != null)
            GameApplication.setApplication(activity);
        ParameterUtils.printParameter("getAreaServer", activity);
        // With a null activity the method returns an empty string rather than JSON, and the region
        // checks below are skipped.
        if (ParameterUtils.hasNull(activity))
            return "";
        AreaInfoEntity areaInfoEntity = new AreaInfoEntity();

        // Regions are tested in a fixed order (En, Kr, Jp, Tw, Mn), and that order is the order of
        // SUPPORT_SERVERS. A region only counts as supported when its block exists and its Sdk_Url
        // is non-empty.
        AssetConfigEntity.RegionsBean regionsBean = SdkConfig.getAssetConfig().getRegions();
        ArrayList<String> supportServers = new ArrayList<>();
        if (null != regionsBean) {
            if (null != regionsBean.getEn() && !TextUtils.isEmpty(regionsBean.getEn().getSdk_Url()))
                supportServers.add("En");
            if (null != regionsBean.getKr() && !TextUtils.isEmpty(regionsBean.getKr().getSdk_Url()))
                supportServers.add("Kr");
            if (null != regionsBean.getJp() && !TextUtils.isEmpty(regionsBean.getJp().getSdk_Url()))
                supportServers.add("Jp");
            if (null != regionsBean.getTw() && !TextUtils.isEmpty(regionsBean.getTw().getSdk_Url()))
                supportServers.add("Tw");
            if (null != regionsBean.getMn() && !TextUtils.isEmpty(regionsBean.getMn().getSdk_Url()))
                supportServers.add("Mn");
        }
        // A config in which no region has an SDK URL cannot be used, so this throws instead of
        // returning an empty list.
        if (supportServers.size() == 0)
            throw new IllegalArgumentException("SDKConfigSettings.json is error!");

        areaInfoEntity.setSUPPORT_SERVERS(supportServers);
        // An area that was already chosen, for example by an earlier init, is kept only if it is
        // still one of the supported servers. Otherwise CURRENT_SERVER stays empty and the
        // fallbacks below decide.
        AssetConfigEntity.RegionsBean.AreaBean currentAssetConfig = SdkConfig.getCurrentAssetConfig();
        if (null != currentAssetConfig) {
            for (String server : supportServers) {
                if (TextUtils.equals(currentAssetConfig.getArea(), server)) {
                    areaInfoEntity.setCURRENT_SERVER(currentAssetConfig.getArea());
                    break;
                }
            }
        }
        // Fallback order: a single supported region wins outright, then the system language picks
        // Kr, Jp or Tw if that region is supported, and otherwise En is used. For example, with En
        // and Jp supported and a Japanese system language the result is Jp. With only Kr and Jp
        // supported and a French system language CURRENT_SERVER ends up as an empty string.
        if (TextUtils.isEmpty(areaInfoEntity.getCURRENT_SERVER())) {
            if (supportServers.size() == 1) {
                areaInfoEntity.setCURRENT_SERVER(supportServers.get(0));
            } else if (TextUtils.equals(AppUtils.getSysLocal().getLanguage(), Locale.KOREAN.getLanguage()) && supportServers.contains("Kr")) {
                areaInfoEntity.setCURRENT_SERVER("Kr");
            } else if (TextUtils.equals(AppUtils.getSysLocal().getLanguage(), Locale.JAPANESE.getLanguage()) && supportServers.contains("Jp")) {
                areaInfoEntity.setCURRENT_SERVER("Jp");
            } else if (TextUtils.equals(AppUtils.getSysLocal().getLanguage(), Locale.TAIWAN.getLanguage()) && supportServers.contains("Tw")) {
                areaInfoEntity.setCURRENT_SERVER("Tw");
            } else {
                areaInfoEntity.setCURRENT_SERVER(supportServers.contains("En") ? "En" : "");
            }
        }

        // The caller receives the entity as a JSON string with SUPPORT_SERVERS and CURRENT_SERVER.
        // The single-area init parses this string back into an entity.
        String result = GsonUtils.gsonToString(areaInfoEntity);
        LogUtil.d("AiriSDK 收到回调: " + result);
        return result;
    }

    /**
     * "SDKConfigSettings.json" --> "Areas"只有一个的情况下初始化SDK
     *
     * @param activity      Activity
     * @param payStoreId    SDK分发渠道
     * @param playerID      注册账号的PlayerID(防作弊用)
     * @param gameServerUrl the game server address that the network test checks when init fails
     */
    public static void init(final Activity activity, final String payStoreId, final String playerID, final String gameServerUrl) {
        if (activity != null)
            GameApplication.setApplication(activity);
        ParameterUtils.printParameter("init", activity, payStoreId, gameServerUrl);
        // getAreaServer is reused here to pick the area. It throws on its own when no region is
        // configured, and returns an empty string for a null activity, which leads to the
        // exception below.
        AreaInfoEntity currentAreaInfo = GsonUtils.gsonToBean(getAreaServer(activity), AreaInfoEntity.class);
        // This overload only accepts a config with exactly one supported region. With two or more
        // regions configured it throws even if a current server was found, and the caller must use
        // the overload that takes an explicit area.
        if (null != currentAreaInfo && !TextUtils.isEmpty(currentAreaInfo.getCURRENT_SERVER()) && null != currentAreaInfo.getSUPPORT_SERVERS() && currentAreaInfo.getSUPPORT_SERVERS().size() == 1 && !TextUtils.isEmpty(currentAreaInfo.getSUPPORT_SERVERS().get(0)))
            init(activity, payStoreId, currentAreaInfo.getCURRENT_SERVER(), playerID, gameServerUrl);
        else
            throw new IllegalArgumentException("SDKConfigSettings.json is error!(single area)");
    }

    /**
     * 当有多个配置的时候,初始化SDK
     *
     * @param activity      Activity
     * @param payStoreId    SDK分发渠道
     * @param area          APK分发所属地区:En\Kr\Jp\Tw\Mn
     * @param playerID      注册账号的PlayerID(防作弊用)
     * @param gameServerUrl the game server address that the network test checks when init fails
     */
    public static void init(final Activity activity, final String payStoreId, final String area, final String playerID,
                            final String gameServerUrl) {
        ParameterUtils.printParameter("init", activity, payStoreId, area, gameServerUrl);
        if (null == GameApplication.getApplication())
            GameApplication.setApplication(activity);

        AssetConfigEntity assetConfigEntity = SdkConfig.getAssetConfig();
        // The area must exactly match one of En, Kr, Jp, Tw or Mn, case included. Both the static
        // CURRENT_AREA and SdkConfig's current region are set, so later code can read either.
        if (TextUtils.equals(area, "En")) {
            AssetConfigEntity.CURRENT_AREA = "En";
            SdkConfig.setCurrentAssetConfig(assetConfigEntity.getRegions().getEn(), "En");
        } else if (TextUtils.equals(area, "Kr")) {
            AssetConfigEntity.CURRENT_AREA = "Kr";
            SdkConfig.setCurrentAssetConfig(assetConfigEntity.getRegions().getKr(), "Kr");
        } else if (TextUtils.equals(area, "Jp")) {
            AssetConfigEntity.CURRENT_AREA = "Jp";
            SdkConfig.setCurrentAssetConfig(assetConfigEntity.getRegions().getJp(), "Jp");
        } else if (TextUtils.equals(area, "Tw")) {
            AssetConfigEntity.CURRENT_AREA = "Tw";
            SdkConfig.setCurrentAssetConfig(assetConfigEntity.getRegions().getTw(), "Tw");
        } else if (TextUtils.equals(area, "Mn")) {
            AssetConfigEntity.CURRENT_AREA = "Mn";
            SdkConfig.setCurrentAssetConfig(assetConfigEntity.getRegions().getMn(), "Mn");
        } else {
            throw new IllegalArgumentException("init(area) is error!");
        }

        // Orientation is read once at init from the given activity. Landscape, undefined and no
        // activity all count as not portrait.
        if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            SdkConfig.setIsPortrait(true);
        } else {
            SdkConfig.setIsPortrait(false);
        }
        // The SDK base URL comes from the region selected just above, so this line depends on the
        // area branch having run first.
        SdkConfig.setSdkUrl(SdkConfig.getCurrentAssetConfig().getSdk_Url());
        SdkConfig.setPayStoreId(payStoreId);
        SdkConfig.setNewDevice(false);
        // The customer-service plugin is optional; when PluginManage returns null, that step is
        // skipped.
        ICustomerServiceComponent mHelpshiftComponent = PluginManage.loadHelpshiftComponent();
        if (null != mHelpshiftComponent)
            mHelpshiftComponent.init(activity);

        MyActivityManager.getInstance().setCurrentActivity(activity);
        // A locally stored detection entry takes precedence over the asset config. If it exists,
        // its ENABLE decides; only when it is absent does Auto_Detect_Enable == 1 in the region's
        // Ali block turn the network auto-check on. The same decision is repeated in login and in
        // each pay overload.
        SettingEntity.DetectionAddress currentInitEntity = NetCheckComponent.getInstance().getLocalInitUrl();
        boolean isAliEnable = null != currentInitEntity ? currentInitEntity.ENABLE : SdkConfig.getCurrentAssetConfig().getAli().getAuto_Detect_Enable() == 1;
        if (isAliEnable)
            NetCheckComponent.getInstance().autoCheck();

        // The null check runs after the region, URL and store id have already been stored. A null
        // argument therefore returns here with the init flag still false, and every guarded API
        // keeps refusing calls.
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildInitResult(), activity, playerID, payStoreId, area, gameServerUrl)) {
            return;
        }

        // An invalid player id is reported twice, as an on-screen error 100601 and as an init
        // result carrying R_CODE 100601 and the rejected SDK_PID. The init flag stays false.
        if (!CheckUtils.checkPID(playerID)) {
            TipUtil.getInstance().showError(100601, PluginManage.loadCoreComponent().getErrorMsg(GameApplication.getApplication(), "100601"));
            HashMap<String, Object> paramsMap = ToUnityResult.buildInitResult();
            paramsMap.put("SDK_PID", playerID);
            paramsMap.put("R_CODE", 100601);
            paramsMap.put("R_MSG", "PID format is wrong");
            SdkCallBackManager.getCallBack(paramsMap).onCallBack(paramsMap);
            return;
        }

        SdkConfig.setSdkPid(playerID);

        // The first-init timestamp is written only while it is still zero, so repeated inits keep
        // the time of the first one.
        if (SdkConfig.getFirstInitTime() == 0)
            SdkConfig.setFirstInitTime(System.currentTimeMillis());
        GameBlurBgManager.deleteBitmap(activity);
        // The payment plugin is loaded here for its side effect of being loaded; the returned
        // component is not used.
        PluginManage.loadPayComponent();
        CoreComponent coreComponent = PluginManage.loadCoreComponent();
        // Core SDK initialization gets the game server URL, which the network test checks when
        // init fails.
        coreComponent.initSdk(activity, gameServerUrl);
        // On devices where POST_NOTIFICATIONS is not granted, the permission is requested with
        // request code 1. The grant result comes back to the game activity's own permission
        // callback.
        if (ActivityCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
        }
        // The flag is set only after every check above has passed, so isInit returning true means
        // the area, URL, store id and PID are all stored.
        mSdkInitFlag = true;
    }

    /**
     * 取得AdjustID回调结果.
     *
     * @param activity 调用的activity
     */
    public static void fetchDeviceTrackingID(Activity activity) {
        // Without init, or without an analytics plugin, no callback is ever sent. The game must
        // not wait on this result unconditionally.
        if (!isInit()) {
            return;
        }

        ParameterUtils.printParameter("fetchDeviceTrackingID", activity);
        IAnalyticsComponent adjustComponent = PluginManage.loadAnalyticsComponent();
        if (adjustComponent != null) {
            adjustComponent.getDeviceId(new ResaultCallback() {
                @Override
                public void onResault(String deviceId) {
                    // The device id arrives asynchronously and is forwarded in DATA of an AdjustID
                    // result map.
                    HashMap<String, Object> paramsMap = ToUnityResult.buildAdjustIDResult();
                    paramsMap.put("DATA", deviceId);
                    SdkCallBackManager.getCallBack(paramsMap).onCallBack(paramsMap);
                }
            });
        }
    }


    /**
     * 检查本地是否有缓存的登录账号(登录过的账号,登出后不会清除)
     *
     * @param activity The activity that initiates the request
     * @return boolean TRUE：有；FALSE：没有
     */
    public static boolean checkUserCacheExist(Activity activity) {
        ParameterUtils.printParameter("checkUserCacheExist", activity);
        // This needs no init. It only looks at whether the cached user still holds a non-empty
        // login token, which a logout leaves in place.
        return !TextUtils.isEmpty(UserConfig.getCurrentUser().loginToken);
    }

    /**
     * The login interface of the SDK and the login callback interface of the SDK
     *
     * @param activity The activity that initiates the request
     */
    public static void login(final Activity activity) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("login", activity);
        SettingEntity.DetectionAddress currentInitEntity = NetCheckComponent.getInstance().getLocalInitUrl();
        boolean isAliEnable = null != currentInitEntity ? currentInitEntity.ENABLE : SdkConfig.getCurrentAssetConfig().getAli().getAuto_Detect_Enable() == 1;
        if (isAliEnable)
            NetCheckComponent.getInstance().autoCheck();

        // The login result passed in for error reporting uses -1 as its argument.
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildLoginResult(-1), activity)) {
            return;
        }

        // The outcome of the login itself is delivered later by the core component, not by this
        // method.
        final CoreComponent coreComponent = PluginManage.loadCoreComponent();
        coreComponent.login(activity);
    }

    /**
     * Conventional purchase method
     *
     * @param activity      The activity that initiates the request
     * @param productSku    Langbiao golden currency ID
     * @param order         The order number that EntGame belongs to
     * @param historyAreaID An ID formed by splicing the ServerID, GameID and PlayerID of the old server
     */
    public static void pay(final Activity activity, final String productSku, final String order, final String historyAreaID) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("pay", activity, productSku, order, historyAreaID);
        SettingEntity.DetectionAddress currentInitEntity = NetCheckComponent.getInstance().getLocalInitUrl();
        boolean isAliEnable = null != currentInitEntity ? currentInitEntity.ENABLE : SdkConfig.getCurrentAssetConfig().getAli().getAuto_Detect_Enable() == 1;
        if (isAliEnable)
            NetCheckComponent.getInstance().autoCheck();

        // All four arguments are required. A null one is reported through a pay result and no
        // purchase is started.
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildPayResult(), activity, productSku, order, historyAreaID)) {
            return;
        }

        // When no pay plugin is loaded, the call ends silently with no callback.
        IPayComponent mPayComponent = PluginManage.loadPayComponent();
        if (null != mPayComponent) {
            mPayComponent.pay(activity, productSku, order, historyAreaID);
        }
    }

    /**
     * Interface designed for GMO
     *
     * @param activity         The activity that initiates the request
     * @param productSku       Langbiao golden currency ID
     * @param productSkuPrice  Commodity price
     * @param order            The order number that EntGame belongs to
     * @param historyAreaID    An ID formed by splicing the ServerID, GameID and PlayerID of the old server
     * @param paymentMode      The GMO settlement mode determines the title used
     * @param directBuyChannel Designed exclusively for GMO, determining the payment method
     */
    public static void pay(final Activity activity, final String productSku, final String productTitle,
                           double productSkuPrice, final String order, final String historyAreaID,
                           PaymentMode paymentMode, GMOPayMethod directBuyChannel) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("pay2", activity, productSku, productTitle, productSkuPrice, order, historyAreaID
                , paymentMode, directBuyChannel);

        // The price is rounded half-up to two decimals before anything else uses it; for example
        // 9.999 becomes 10.00 and is passed on as 10.0. NaN or infinite prices make the BigDecimal
        // constructor throw NumberFormatException.
        BigDecimal transaction = new BigDecimal(productSkuPrice);
        // 保留2位小数
        transaction = transaction.setScale(2, BigDecimal.ROUND_HALF_UP);
        // 将 BigDecimal 的 double 值
        double productPrice = transaction.doubleValue();
        LogUtil.i("pay2_productPrice" + productPrice);

        SettingEntity.DetectionAddress currentInitEntity = NetCheckComponent.getInstance().getLocalInitUrl();
        boolean isAliEnable = null != currentInitEntity ? currentInitEntity.ENABLE : SdkConfig.getCurrentAssetConfig().getAli().getAuto_Detect_Enable() == 1;
        if (isAliEnable)
            NetCheckComponent.getInstance().autoCheck();

        // With no SKU the purchase is described by title and price, so both are required. With a
        // SKU only order, historyAreaID and paymentMode are checked. paymentMode must be non-null
        // either way because its index is read below.
        if (TextUtils.isEmpty(productSku)) {
            if (ParameterUtils.hasNullCallback(ToUnityResult.buildPayResult(), activity, productTitle, productPrice, order
                    , historyAreaID, paymentMode)) {
                return;
            }
        } else {
            if (ParameterUtils.hasNullCallback(ToUnityResult.buildPayResult(), activity, order, historyAreaID, paymentMode)) {
                return;
            }
        }

        // A missing payment method falls back to Instant.
        if (directBuyChannel == null)
            directBuyChannel = GMOPayMethod.Instant;

        // The enums are turned into the plain values the GMO component takes: the method's
        // pay-method value and the mode's index.
        PayGmoComponent.getInstance().pay(activity, directBuyChannel.getPayMethod(), paymentMode.getIndex(), productSku, productTitle, productPrice, order, historyAreaID);

    }

    /**
     * Interface designed for GMO
     *
     * @param activity                 The activity that initiates the request
     * @param productSku               Langbiao golden currency ID
     * @param productTitle             商品名称
     * @param productSkuPrice          Commodity price
     * @param order                    The order number that EntGame belongs to
     * @param historyAreaID            An ID formed by splicing the ServerID, GameID and PlayerID of the old server
     * @param jpPaymentMode            The GMO settlement mode determines the title used
     * @param directBuyChannelOrdinary Designed exclusively for GMO, determining the payment method
     */
    public static void pay(final Activity activity, final String productSku, final String productTitle, double productSkuPrice
            , final String order, final String historyAreaID, int jpPaymentMode, int directBuyChannelOrdinary) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("pay3", activity, productSku, productTitle, productSkuPrice, order, historyAreaID
                , jpPaymentMode, directBuyChannelOrdinary);

        // Same half-up rounding to two decimals as the enum-based overload.
        BigDecimal transaction = new BigDecimal(productSkuPrice);
        // 保留2位小数
        transaction = transaction.setScale(2, BigDecimal.ROUND_HALF_UP);
        // 将 BigDecimal 的 double 值
        double productPrice = transaction.doubleValue();
        LogUtil.i("pay3_productPrice" + productPrice);

        SettingEntity.DetectionAddress currentInitEntity = NetCheckComponent.getInstance().getLocalInitUrl();
        boolean isAliEnable = null != currentInitEntity ? currentInitEntity.ENABLE : SdkConfig.getCurrentAssetConfig().getAli().getAuto_Detect_Enable() == 1;
        if (isAliEnable)
            NetCheckComponent.getInstance().autoCheck();
        // The same SKU-dependent argument rule applies, but without the paymentMode check, because
        // the mode and channel arrive here as raw ints and are passed through unchecked.
        if (TextUtils.isEmpty(productSku)) {
            if (ParameterUtils.hasNullCallback(ToUnityResult.buildPayResult(), activity, productTitle, productPrice, order, historyAreaID)) {
                return;
            }
        } else {
            if (ParameterUtils.hasNullCallback(ToUnityResult.buildPayResult(), activity, order, historyAreaID)) {
                return;
            }
        }

        PayGmoComponent.getInstance().pay(activity, productSku, productTitle, productPrice, order, historyAreaID, jpPaymentMode, directBuyChannelOrdinary);
    }

    /**
     * The interface must be designed for Overseas
     *
     * @param agreementTypes 0:PrivacyPolicy,
     *                       1:TermsOfService
     */
    public static void showAgreement(Activity activity, String[] agreementTypes) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("showAgreement", activity, agreementTypes);

        // Agreement pages are shown by the pay plugin. Without one, nothing is shown and no
        // callback is sent.
        IPayComponent mPayComponent = PluginManage.loadPayComponent();
        if (null != mPayComponent) {
            mPayComponent.showAgreement(activity, agreementTypes);
        }
    }

    /**
     * IAP、GMO、One login:AiHelp
     */
    public static void showAiHelp(Activity activity) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("showAiHelp", activity);

        // A non-empty configured string overrides the region value. "0" disables help and any
        // other number enables it, while a non-numeric string makes Integer.parseInt throw. When
        // the string is empty, the region's aihelp integer decides, with 0 meaning disabled.
        boolean aihelpEnable = true;

        if (!TextUtils.isEmpty(SdkConfig.getAihelpEnable())) {
            aihelpEnable = Integer.parseInt(SdkConfig.getAihelpEnable()) != 0;
        } else {
            aihelpEnable = SdkConfig.getCurrentAihelp() != 0;
        }
        if (!aihelpEnable) {
            // A disabled help desk only shows error 101603 on screen; no result map is sent.
            TipUtil.getInstance().showError(101603, queryErrorMsg(activity, 101603));
            return;
        }

        final CoreComponent coreComponent = PluginManage.loadCoreComponent();
        coreComponent.showAiHelp(activity, "", false, false);
    }

    /**
     * 进入用户中心
     */
    public static void showUserCenter(Activity activity, String deleteUrl, String recoveryUrl, String callbackExtra) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("showUserCenter", activity, deleteUrl, recoveryUrl, callbackExtra);

        final CoreComponent coreComponent = PluginManage.loadCoreComponent();
        coreComponent.openUserCenter(activity, deleteUrl, recoveryUrl, callbackExtra);
    }

    /**
     * 打开Yostar Pass
     *
     * @param activity
     */
    @SuppressWarnings("unused")
    public static void showAccountCenter(Activity activity) {
        if (!isInit()) return;
        // In the Tw and Mn channels the call returns before logging or any callback.
        if (SdkConfig.isTwChannel() || SdkConfig.isMnChannel()) {
            return;
        }
        ParameterUtils.printParameter("showAccountCenter", activity);
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildTaltatorPassTokenResult(), activity)) {
            return;
        }
        final CoreComponent coreComponent = PluginManage.loadCoreComponent();
        coreComponent.openTaltatorPass(activity);
    }

    /**
     * 切换帐号
     */
    public static void showSwitchAccount(Activity activity) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("showSwitchAccount", activity);

        // Switching accounts reports argument errors with the logout-account result map.
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildLogoutAccountResult(), activity)) {
            return;
        }

        final CoreComponent coreComponent = PluginManage.loadCoreComponent();
        coreComponent.switchAccount(activity);
    }

    /**
     * 查询多个商品详情
     *
     * @param activity   the activity of initialize SDK
     * @param productIds the string of product ids, "," split each product id.
     */
    public static void querySkuDetails(Activity activity, String productIds) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("querySkuDetails", activity, productIds);
        // productIds is a single comma-separated string, such as "a,b,c", and is passed on
        // unsplit.
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildQuerySkuDetailsResult(), activity, productIds)) {
            return;
        }

        IPayComponent mPayComponent = PluginManage.loadPayComponent();
        if (null != mPayComponent) {
            mPayComponent.querySkuDetails(activity, productIds);
        }
    }

    /**
     * 查询多个商品详情带上折扣信息使用
     *
     * @param activity   the activity of initialize SDK
     * @param productIds the string of product ids, "," split each product id.
     */
    public static void querySkuDetailsWithDiscount(Activity activity, String productIds) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("querySkuDetailsWithDiscount", activity, productIds);
        // Same as querySkuDetails, but the result map and the pay-plugin call are the discount
        // variants.
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildQuerySkuDetailsWithDiscountResult(), activity, productIds)) {
            return;
        }

        IPayComponent mPayComponent = PluginManage.loadPayComponent();
        if (null != mPayComponent) {
            mPayComponent.querySkuDetailsWithDiscount(activity, productIds);
        }
    }


    /**
     * 交互事件统计时候调用.
     *
     * @param eventToken 事件id
     * @param params     事件附带参数,以Json字符串方式统计参数(key:value)
     */
    public static void userEventUpload(String eventToken, String params) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("userEventUpload", eventToken, params);
        // Events are dropped without notice when no analytics plugin is loaded.
        IAnalyticsComponent adjustComponent = PluginManage.loadAnalyticsComponent();
        if (adjustComponent != null) {
            adjustComponent.eventUpload(eventToken, params);
        }
    }

    /**
     * When entering the main interface of the game, call and upload Role information
     *
     * @param serverID     The server ID for logging into the game
     * @param roleUid      Role ID
     * @param roleName     Role Name
     * @param tags         角色标签(玩法定制接口,非必须)
     * @param customParams 自定义字段(玩法定制接口,非必须)
     */
    public static void roleInfoUpload(String serverID, String roleUid, String roleName, ArrayList<String> tags, HashMap<String, String> customParams) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("roleInfoUpload", serverID, roleUid, roleName, tags, customParams);
        // Role data is written into the cached current user and saved before the analytics upload.
        // tags and customParams are stored as JSON strings, so a null list or map is serialized by
        // GsonUtils rather than rejected here.
        UserConfig config = UserConfig.getCurrentUser();
        config.serverId = serverID;
        config.roleUid = roleUid;
        config.roleName = roleName;
        config.tags = GsonUtils.gsonToString(tags);
        config.customField = GsonUtils.gsonToString(customParams);
        config.save();
        IAnalyticsComponent adjustComponent = PluginManage.loadAnalyticsComponent();
        if (adjustComponent != null) {
            // The upload call takes no arguments; it runs only after the role fields above have
            // been saved.
            adjustComponent.role_info_upload();
        }
    }

    /**
     * 调用系统分享弹框
     */
    public static void systemShare(final Activity activity, final String shareText, final String filePath) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("systemShare", activity, shareText, filePath);
        // At least one of text and file path must be non-empty. With both empty, error 100600 is
        // reported through the callback instead of opening the share sheet.
        if (TextUtils.isEmpty(shareText) && TextUtils.isEmpty(filePath)) {
            // The result map is built fresh, then given the error code and message, so the game
            // can tell this case apart from a share failure reported later by the core component.
            HashMap<String, Object> paramsMap = ToUnityResult.buildSystemShareResult();
            paramsMap.put("R_CODE", 100600);
            paramsMap.put("R_MSG", "There is a problem with the parameters");
            SdkCallBackManager.getCallBack(paramsMap).onCallBack(paramsMap);
            return;
        }
        final CoreComponent coreComponent = PluginManage.loadCoreComponent();
        coreComponent.systemShare(activity, shareText, filePath);
    }

    /**
     * 第三方分享
     */
    public static void share(final Activity activity, final BaseShareContent params) {
        if (!isInit()) {
            return;
        }
        // Only the log uses params.toString(); the share content itself, which may be null, is
        // passed to the core component unchanged.
        ParameterUtils.printParameter("share", activity, params != null ? params.toString() : null);
        final CoreComponent coreComponent = PluginManage.loadCoreComponent();
        coreComponent.thirdShare(activity, params);
    }

    /**
     * 展示玩家调查问卷
     *
     * @param surveyId   问卷id
     * @param userId     唯一 ID (存在时必传,无法回调)
     * @param notifyUrl  the game's notify URL for the survey (GameNotifyURL)
     * @param eventLabel 游戏自定义上报的字段，可以按照不同活动打标，最后的结果将按照自定义打标的活动进行返回奖励信息
     */
    @SuppressWarnings("unused")
    public static void showSurvey(Activity activity, String surveyId, String userId, String notifyUrl, String eventLabel) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("showSurvey", activity, surveyId, userId, notifyUrl, eventLabel);
        // surveyId and userId are required; notifyUrl and eventLabel may be null.
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildUserSurveyResult(), activity, surveyId, userId)) {
            return;
        }
        // The final result arrives through the survey result map built by
        // ToUnityResult.buildUserSurveyResult.
        final CoreComponent coreComponent = PluginManage.loadCoreComponent();
        coreComponent.getSurvey(activity, surveyId, userId, notifyUrl, eventLabel);
    }

    /**
     * 打开生日设置界面
     */
    @SuppressWarnings("unused")
    public static void setBirthday(Activity activity) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("setBirthday", activity);
        // Each of the UI calls from here down checks only the activity before it hands off to the
        // core component.
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildSetBirthdayResult(), activity)) {
            return;
        }
        final CoreComponent coreComponent = PluginManage.loadCoreComponent();
        coreComponent.setBirth(activity);
    }

    /**
     * 查询用户的邮箱绑定信息
     */
    @SuppressWarnings("unused")
    public static void queryEmailBindState(Activity activity) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("queryEmailBindState", activity);
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildQueryEmailBindStateResult(), activity)) {
            return;
        }
        final CoreComponent coreComponent = PluginManage.loadCoreComponent();
        coreComponent.queryEmailBindState(activity);
    }

    /**
     * 打开绑定邮箱界面
     */
    @SuppressWarnings("unused")
    public static void showBindEmail(Activity activity) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("showBindEmail", activity);


        // Argument errors are reported through the bind-email result map.
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildBindEmailResult(), activity)) {
            return;
        }
        final CoreComponent coreComponent = PluginManage.loadCoreComponent();
        coreComponent.showBindEmail(activity);
    }


    /**
     * 显示一个浏览器
     *
     * @param activity 激活的activity
     * @param title    显示网页上方标题
     * @param webUrl   网页链接
     * @param authPid  the PID that exchanges webUrl for a signed login URL; empty or logged out, webUrl opens as is
     */
    @SuppressWarnings("unused")
    public static void showWebView(final Activity activity, final OpenType openType, final String title, final String webUrl, String authPid) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("showWebView", activity, title, webUrl, authPid);
        // An empty or null URL only writes an error log. Unlike most calls here, no callback
        // reports it.
        if (TextUtils.isEmpty(webUrl)) {
            LogUtil.e("webUrl is not valid");
            return;
        }
        final CoreComponent coreComponent = PluginManage.loadCoreComponent();
        // authPid is not checked here and is passed straight through to the core component.
        coreComponent.showWebViewPid(activity, openType, title, webUrl, authPid, true);
    }

    /**
     * 显示网络测速界面
     *
     * @param activity 激活的activity
     * @param webUrl   一个有效网页的域名
     */
    @SuppressWarnings("unused")
    public static void showNetworkTest(Activity activity, String webUrl) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("showNetworkTest", activity, webUrl);
        // No argument check happens here; webUrl goes to the core component as given.
        final CoreComponent coreComponent = PluginManage.loadCoreComponent();
        coreComponent.showNetworkTest(activity, webUrl, false);
    }

    /**
     * 获取错误码无法在回调中获取到的错误码提示信息
     *
     * @param errorCode 错误码
     * @return 对应的文本
     */
    public static String queryErrorMsg(final Context context, final int errorCode) {
        // Before init this returns an empty string instead of a message.
        if (!isInit()) {
            return "";
        }
        ParameterUtils.printParameter("queryErrorMsg", context, errorCode);
        // The code becomes the lookup key as its decimal text; for example 101603 is looked up as
        // "101603" in the core component's message table.
        String errorStr = "";
        try {
            errorStr = String.valueOf(errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PluginManage.loadCoreComponent().getErrorMsg(context, errorStr);
    }

    /**
     * crash 测试
     */
    @Deprecated
    public static String _crashTest() {
        // The division by zero runs later on the main looper and throws ArithmeticException there.
        // The method itself returns "" right away.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int a = 4 / 0;
            }
        });
        return "";
    }

    /**
     * 复制文本到粘贴板
     *
     * @param activity 存储textview内容的activity
     * @param text     要复制的文本
     * @return 成功返回0, 失败返回其他
     */
    @Deprecated
    public static int copyToClipboard(Activity activity, String text) {
        // Returns -1 when the clipboard service is missing or any step throws, including when
        // activity is null. It returns 0 once the clip labelled "AiriSDK" has been set.
        try {
            ClipboardManager clipboard = (ClipboardManager)
                    activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (null == clipboard)
                return -1;
            ClipData clip = ClipData.newPlainText("AiriSDK", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * 获取设备ID
     *
     * @return 设备ID
     */
    @Deprecated
    public static String getDeviceId() {
        // No init check is made on the device id; the empty string is returned only before init.
        if (!isInit()) {
            return "";
        }
        return DeviceUtils.getDeviceId();
    }

    @Deprecated
    public static void googleServerToServer(String sdkProductID,
                                            String googlePlayOrderID,
                                            String taltatorOrderID, String taltatorPlayerID, String googlePlayToken) {
    }

    /**
     * 跳转到google play评分界面
     */
    public static void requestStoreReview(Activity activity) {
        ParameterUtils.printParameter("requestStoreReview", activity);
        try {
            String googlePlayUrl = "market://details?id=" + activity.getPackageName();
            Uri uri = Uri.parse(googlePlayUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            // The analytics event is sent only after startActivity succeeds. If no app can handle
            // the URI, the exception is caught and printed and the event is skipped.
            IAnalyticsComponent adjustComponent = PluginManage.loadAnalyticsComponent();
            if (adjustComponent != null) {
                adjustComponent.ysdk_user_open_review();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The flag is set only by a fully successful init and is never cleared by any code here. Each
     * false result also writes an error log, so guarded calls made before init show up in the log.
     */
    public static boolean isInit() {
        if (!mSdkInitFlag)
            LogUtil.e("AiriSDK未初始化");
        return mSdkInitFlag;
    }

    /**
     * 请求远程配置.
     *
     * @param key 参数key
     * @return 配置内容.
     */
    @Deprecated
    public static String queryRemoteConfig(String key) {
        // No init check; the lookup is handed straight to the core component.
        return CoreComponent.queryRemoteConfig(key);
    }

    /**
     * 查询文字合法性.
     *
     * @param nickName 呢称.
     */
    public static void queryTextLegality(Activity activity, String nickName) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("queryTextLegality", activity, nickName);
        // The result map is built with the nickname, so an error report still names the text that
        // was checked.
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildQueryTextLegalityResult(nickName), activity, nickName)) {
            return;
        }
        // The core component here comes from CoreComponent.getInstance rather than from
        // PluginManage.
        final CoreComponent coreComponent = CoreComponent.getInstance();
        coreComponent.queryTextLegality(activity, nickName);
    }

    /**
     * push本地推送
     */
    public static void buildLocalNotification(Activity activity, final int id, final String title, String content, long when) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("buildLocalNotification", activity, id, title, content, when);
        // id, title, content and when are not checked here and are forwarded as given.
        final CoreComponent coreComponent = CoreComponent.getInstance();
        coreComponent.pushLocalNotification(activity, id, title, content, when);
    }

    /**
     * push清除本地推送
     */
    public static void deleteLocalNotification(Activity activity, int[] ids) {
        if (!isInit()) {
            return;
        }
        // A null or empty id array returns before logging, and nothing is deleted.
        if (ids == null || ids.length == 0) return;
        ParameterUtils.printParameter("deleteLocalNotification", activity, ids);
        final CoreComponent coreComponent = CoreComponent.getInstance();
        coreComponent.deleteLocalNotification(activity, ids);
    }

    /**
     * 设置解锁成就
     * @param activity 上下文
     * @param achievementId 成就ID
     */
    public static void unlockAchievement(Activity activity,String achievementId) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("unlockAchievement", activity, achievementId);
        // Each achievement call requires activity and achievementId. The result map it reports
        // with is built with the id, so error results name the achievement.
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildAchievementUnlockResult(achievementId), activity, achievementId)) {
            return;
        }
        // The achievement component returned by PluginManage is used without a null check.
        PluginManage.loadAchievementComponent().unlockAchievement(activity,achievementId);
    }

    /**
     * 设置递增成就
     * @param activity 上下文
     * @param achievementId 成就ID
     * @param steps 步骤
     */
    public static void incrementAchievement(Activity activity,String achievementId, int steps) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("incrementAchievement", activity, achievementId, steps);
        // steps is forwarded without any range check.
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildAchievementIncrementResult(achievementId), activity, achievementId)) {
            return;
        }
        PluginManage.loadAchievementComponent().incrementAchievement(activity,achievementId,steps);
    }

    /**
     * 设置成就步骤
     * @param activity 上下文
     * @param achievementId 成就ID
     * @param steps 步骤
     */
    public static void setAchievementSteps(Activity activity,String achievementId, int steps) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("setAchievementSteps", activity, achievementId, steps);
        // As with increments, steps goes to the achievement component unchanged.
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildAchievementSetStepsResult(achievementId), activity, achievementId)) {
            return;
        }
        PluginManage.loadAchievementComponent().setAchievementSteps(activity,achievementId,steps);
    }

    /**
     * 设置显示成就
     * @param activity 上下文
     * @param achievementId 成就ID
     */
    public static void revealAchievement(Activity activity,String achievementId) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("revealAchievement", activity, achievementId);
        // Revealing reports argument errors with the reveal result map, built with the id.
        if (ParameterUtils.hasNullCallback(ToUnityResult.buildAchievementRevealResult(achievementId), activity, achievementId)) {
            return;
        }
        PluginManage.loadAchievementComponent().revealAchievement(activity,achievementId);
    }

    /**
     * 记录自定义事件
     * @param activity 上下文
     * @param eventName 事件名称
     * @param params 事件参数(Map)
     */
    public static void recordGameStatsEvent(Activity activity,String eventName, Map<String, Object> params) {
        if (!isInit()) {
            return;
        }
        ParameterUtils.printParameter("recordGameStatsEvent", activity, eventName, params);
        // This uses hasNull instead of hasNullCallback, so a null activity or event name returns
        // quietly with no callback. params may be null.
        if (ParameterUtils.hasNull(activity,eventName)) {
            return;
        }
        PluginManage.loadAchievementComponent().recordGameStatsEvent(activity,eventName,params);
    }



    /**
     * Activity onCreate 时调用
     *
     * @param activity
     * @param bundle
     */
    public static void onCreate(Activity activity,Bundle bundle) {
        // The application is registered for lifecycle tracking from the activity before any push
        // handling.
        GameApplication.setApplicationLifecycle(activity.getApplication());
        LogUtil.i("TaltatorSDK:onCreate");
        //点击推送后，生命周期不一样，监听不到，需要在OnCreate监听一次
        if (null != activity && null != activity.getIntent()) {
            // The intent's extras are passed to the push component even when they are null.
            PluginManage.loadPushComponent().onPushClick(activity, activity.getIntent().getExtras());
        }
    }

    /**
     * Activity onNewIntent 时调用
     *
     * @param activity
     * @param intent
     */
    public static void onNewIntent(Activity activity,Intent intent) {
        LogUtil.i("TaltatorSDK:onNewIntent");
        // This covers notification taps delivered to an activity that is already running, where
        // onCreate is not called again. A null intent is ignored.
        if(intent != null){
            PluginManage.loadPushComponent().onPushClick(activity, intent.getExtras());
        }
    }

}
