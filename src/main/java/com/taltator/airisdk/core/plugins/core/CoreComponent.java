/*
 * Acts as the SDK's central entry point for the game: it drives initialization, automatic and
 * manual login, account center screens, customer support, sharing, web views, surveys, birthday
 * entry, email bind checks and local notifications. Most public methods either open a fragment
 * through FragmentOperateManager, LoginActivity or BackgroundAct, or call a service and send a
 * result map back through SdkCallBackManager. Every login entry point funnels into one common
 * callback pair, so each successful login closes the SDK screens, shows a welcome banner, notifies
 * the game and hands pay work to checkOder. State lives in the static instance and CoreService, in
 * the loginActivity field set by login, and in SdkConfig and UserConfig, which most branches read
 * at call time.
 */
package com.taltator.airisdk.core.plugins.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.FileProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.base.BaseUserService;
import com.taltator.airisdk.core.config.GameApplication;
import com.taltator.airisdk.core.config.MyActivityManager;
import com.taltator.airisdk.core.config.OpenType;
import com.taltator.airisdk.core.config.PayChannel;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.db.DbService;
import com.taltator.airisdk.core.fragment.AbsFragment;
import com.taltator.airisdk.core.fragment.BackgroundAct;
import com.taltator.airisdk.core.fragment.BirthdayFragment;
import com.taltator.airisdk.core.fragment.FragmentOperateManager;
import com.taltator.airisdk.core.fragment.InitDialog;
import com.taltator.airisdk.core.fragment.LoginActivity;
import com.taltator.airisdk.core.fragment.LoginEmailFragment;
import com.taltator.airisdk.core.fragment.LoginFragment;
import com.taltator.airisdk.core.fragment.LoginGuestFragment;
import com.taltator.airisdk.core.fragment.LoginLinkEmailFragment;
import com.taltator.airisdk.core.fragment.LoginQuickFragment;
import com.taltator.airisdk.core.fragment.NetCheckFragment;
import com.taltator.airisdk.core.fragment.NetCheckPortraitFragment;
import com.taltator.airisdk.core.fragment.NullFragment;
import com.taltator.airisdk.core.fragment.TipDialog;
import com.taltator.airisdk.core.fragment.TipErrorDialog;
import com.taltator.airisdk.core.fragment.TipErrorFragment;
import com.taltator.airisdk.core.fragment.UserCenterFragment;
import com.taltator.airisdk.core.fragment.UserCenterPortraitFragment;
import com.taltator.airisdk.core.fragment.TaltatorWebViewFragment;
import com.taltator.airisdk.core.model.AssetConfigEntity;
import com.taltator.airisdk.core.model.BirthdayLimit;
import com.taltator.airisdk.core.model.CheckTextEntity;
import com.taltator.airisdk.core.model.ErrorCodeEntity;
import com.taltator.airisdk.core.model.EuropeanUnionEntity;
import com.taltator.airisdk.core.model.SdkCallBackManager;
import com.taltator.airisdk.core.model.SettingEntity;
import com.taltator.airisdk.core.model.SurveyEntity;
import com.taltator.airisdk.core.model.TokenMigrateEntity;
import com.taltator.airisdk.core.model.UserDetailEntity;
import com.taltator.airisdk.core.model.TaltatorPassTokenUrlEntity;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.net.LoginCallBack;
import com.taltator.airisdk.core.net.NetResponseMod;
import com.taltator.airisdk.core.net.ResponseMod;
import com.taltator.airisdk.core.plugins.PluginManage;
import com.taltator.airisdk.core.plugins.analytics.IAnalyticsComponent;
import com.taltator.airisdk.core.plugins.callback.ResaultCallback;
import com.taltator.airisdk.core.plugins.net.NetCheckComponent;
import com.taltator.airisdk.core.plugins.pay.IPayComponent;
import com.taltator.airisdk.core.plugins.share.BaseShareContent;
import com.taltator.airisdk.core.plugins.share.ShareImage;
import com.taltator.airisdk.core.plugins.share.ShareUrl;
import com.taltator.airisdk.core.plugins.third.BaseThirdChannel;
import com.taltator.airisdk.core.plugins.third.GuestAuthHelp;
import com.taltator.airisdk.core.plugins.third.ICustomerServiceComponent;
import com.taltator.airisdk.core.plugins.third.IThirdComponent;
import com.taltator.airisdk.core.plugins.third.channel.ThirdChannelEn;
import com.taltator.airisdk.core.plugins.third.channel.ThirdChannelJp;
import com.taltator.airisdk.core.plugins.third.channel.ThirdChannelKr;
import com.taltator.airisdk.core.plugins.third.channel.ThirdChannelMn;
import com.taltator.airisdk.core.plugins.third.channel.ThirdChannelTw;
import com.taltator.airisdk.core.plugins.third.email.login.TaltatorAuthHelper;
import com.taltator.airisdk.core.receiver.NotificationReceiver;
import com.taltator.airisdk.core.utils.AiRiUtils;
import com.taltator.airisdk.core.utils.AppUtils;
import com.taltator.airisdk.core.utils.DeviceUtils;
import com.taltator.airisdk.core.utils.LogUtil;
import com.taltator.airisdk.core.utils.SPUtils;
import com.taltator.airisdk.core.utils.TipUtil;
import com.taltator.airisdk.core.utils.ToUnityResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds no per-call state beyond the activity captured by login; configuration is read from
 * SdkConfig and UserConfig each time a method runs, so changes there take effect on the next call.
 */
public class CoreComponent {
    /**
     * Shared by every method that calls the settings, region, error text and text check services;
     * getInstance overwrites it on each call.
     */
    private static CoreService mCoreService;
    /**
     * Set only by login and read only by loginAuto. While it is null a successful login shows no
     * welcome banner, and it keeps pointing at the last activity passed to login.
     */
    private Activity loginActivity; //auto login
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static CoreComponent mCoreComponent;

    /**
     * Private so that instances come only from getInstance.
     */
    private CoreComponent(){
    }

    /**
     * Returns the single CoreComponent, creating it on the first call. Each call also stores a new
     * CoreService in the static field, so methods called afterwards use the service built by the
     * most recent getInstance call.
     */
    public static CoreComponent getInstance(){
        if(mCoreComponent == null){
            mCoreComponent = new CoreComponent();
        }
        mCoreService = new CoreService();
        return mCoreComponent;
    }

    /**
     * Continuation handed to DeviceUtils.initDeviceId; initSdk makes its settings request from
     * inside onProcessNext, so nothing else in init runs until the device id step calls back.
     */
    public interface OnProcessCallback{
        void onProcessNext(String enableState);
    }

    /**
     * Starts initialization. The device id step must finish first, then the settings request runs
     * under a progress view with the SDK pid. On success the region lookup and checkOder start and
     * the settings map goes to the game; on failure the retry dialog is shown instead and no
     * callback reaches the game.
     */
    public void initSdk(Activity activity, String gameServerUrl){
        DeviceUtils.initDeviceId(activity, new OnProcessCallback() {
            @Override
            public void onProcessNext(String enableState) {
                TipUtil.getInstance().showProgressView();
                mCoreService.getSettings(activity, new CallBack<HashMap<String, Object>>() {
                    @Override
                    public void onSuccess(ResponseMod<HashMap<String, Object>> mod) {
                        // The analytics component is loaded on both outcomes, before the progress
                        // view is dismissed, so it is available whether or not the settings
                        // request worked.
                        PluginManage.loadAnalyticsComponent();
                        TipUtil.getInstance().dismissProgressView();
                        // Runs asynchronously and is not awaited, so the settings callback below
                        // may reach the game before SdkConfig.setEuropeUnion has been called.
                        getEuropeanUnion();
                        checkOder();
                        // SdkCallBackManager picks the handler from the map itself, so the same
                        // call pattern serves every result type in this class.
                        SdkCallBackManager.getCallBack(mod.data).onCallBack(mod.data);
                    }

                    @Override
                    public void onFail(ResponseMod<HashMap<String, Object>> mod) {
                        PluginManage.loadAnalyticsComponent();
                        TipUtil.getInstance().dismissProgressView();
                        // mod.code and mod.msg become the dialog text, so the player sees the
                        // server's code even when its message is empty.
                        showRetryDialog(activity, gameServerUrl, mod.code, mod.msg);
                    }
                },SdkConfig.getSdkPid());
            }
        });
    }

    /**
     * Stores the region flag from the server in SdkConfig. A failure or a null body leaves the
     * earlier value unchanged, with no retry and no message.
     */
    private void getEuropeanUnion(){
        mCoreService.getEuropeanUnion(new CallBack<EuropeanUnionEntity>() {
            @Override
            public void onSuccess(ResponseMod<EuropeanUnionEntity> mod) {
                EuropeanUnionEntity europeanUnionEntity = mod.data;
                if(europeanUnionEntity != null){
                    SdkConfig.setEuropeUnion(europeanUnionEntity.isEuropeUnion());
                }
            }

            @Override
            public void onFail(ResponseMod<EuropeanUnionEntity> mod) {
            }
        });
    }

    /**
     * Runs inside a BackgroundAct so the dialog has a host activity of its own. Example: code 7
     * with an empty msg shows "7:" followed by the text_init_failed string; with msg "x" it shows
     * "7:x".
     */
    private void showRetryDialog(Activity activity, String gameServerUrl, int code, String msg) {
        BackgroundAct.showDialogFragment(activity, new NullFragment.DialogFragmentCallback() {
            @Override
            public void onShowDialogFragment(BackgroundAct backgroundAct) {
                new InitDialog.Builder(backgroundAct)
                        .setClose(true)
                        .setText(code +":"+(TextUtils.isEmpty(msg)? backgroundAct.getString(R.string.text_init_failed) : msg))
                        .setOnLeftClickListener(backgroundAct.getString(R.string.net_check_title), new InitDialog.OnLeftClickCallBack() {
                            @Override
                            public void onLeftClick(InitDialog dialog) {
                                dialog.cancel();
                                // onlyCloseThis is passed as true, and showNetworkTest puts it
                                // into the check fragment's arguments.
                                showNetworkTest(backgroundAct , gameServerUrl, true);
                            }
                        })
                        .setOnRightClickListener(backgroundAct.getString(R.string.retry), new InitDialog.OnRightClickCallBack() {
                            @Override
                            public void onRightClick(InitDialog dialog) {
                                dialog.cancel();
                                // The host BackgroundAct is finished before initSdk restarts, and
                                // initSdk begins again from the device id step with the original
                                // activity and server URL, so any later dialog gets a new
                                // BackgroundAct.
                                backgroundAct.finish();
                                initSdk(activity, gameServerUrl);
                            }
                        })
                        .setOnBottomClickListener(new InitDialog.OnBottomClickCallBack() {
                            @Override
                            public void onBottomClick(InitDialog dialog) {
                                // Opens support with forceBrowser true, so a help page URL always goes
                                // to the external browser.
                                showAiHelp(activity, "", true, true);
                            }
                        })
                        .build().show();
            }
        });
    }

    /**
     * Like replaceWebView but tags the page as WEBVIEW_TYPE_KMC and hands onProcessCallback to the
     * fragment before its arguments are set; the fragment replaces the current one instead of
     * being added on top.
     */
    public void showKMCWebView(Activity activity, String title, String url, boolean isShowBack, BaseThirdChannel.OnProcessCallback onProcessCallback){
        TaltatorWebViewFragment taltaTorWebViewFragment = new TaltatorWebViewFragment();
        taltaTorWebViewFragment.setProcessCallback(onProcessCallback);
        Bundle bundle = new Bundle();
        bundle.putString("WEBVIEW_URL", url);
        bundle.putString("WEBVIEW_TITLE", title);
        bundle.putBoolean("WEBVIEW_IS_SHOW_BACK", isShowBack);
        bundle.putString("WEBVIEW_TYPE", "WEBVIEW_TYPE_KMC");
        taltaTorWebViewFragment.setArguments(bundle);
        FragmentOperateManager.getInstance().replaceFragment(taltaTorWebViewFragment);
    }

    /**
     * Picks one support channel and opens it. The customer type chooses the source: 1 reads only
     * the three keys, 2 only the help page URL, 3 only the email, and any other value reads all
     * five from the store config matching the pay store id. The first usable choice wins in this
     * order: help page URL, then the three keys together, then email. Any exception is printed and
     * swallowed, so a failure here opens nothing and reports nothing.
     */
    public void showAiHelp(Activity activity, String traceId, boolean isShowExit, boolean forceBrowser){
         try{
             int customerType = SdkConfig.getCustomerType();
             String appKey = null;
             String domain = null;
             String appID = null;
             String helpEmail = null;
             String helpPageUrl = null;
             if(customerType == 1){
                 appKey = SdkConfig.getAihelpAppKey();
                 domain = SdkConfig.getAihelpDomain();
                 appID = SdkConfig.getAihelpAppID();
             }else if(customerType == 2){
                 helpPageUrl = SdkConfig.getCustomerServiceURL();
             }else if(customerType == 3){
                 helpEmail = SdkConfig.getCustomerEmailAddr();
             }else{
                 // Only the ONESTORE, GOOGLEPLAY, AMAZON and SAMSUNG pay store ids have a config
                 // here; any other id leaves storeConfig null and every value null, which ends in
                 // the log-only branch.
                 AssetConfigEntity.RegionsBean.AreaBean.StoreBean storeConfig = null;
                 if (TextUtils.equals(SdkConfig.getPayStoreId(),PayChannel.ONESTORE.getPayStore())){
                     storeConfig = SdkConfig.getCurrentAssetConfig().getOneStore();
                 }else if (TextUtils.equals(SdkConfig.getPayStoreId(), PayChannel.GOOGLEPLAY.getPayStore())){
                     storeConfig = SdkConfig.getCurrentAssetConfig().getGooglePlay();
                 }else if (TextUtils.equals(SdkConfig.getPayStoreId(), PayChannel.AMAZON.getPayStore())){
                     storeConfig = SdkConfig.getCurrentAssetConfig().getAmazon();
                 }else if (TextUtils.equals(SdkConfig.getPayStoreId(), PayChannel.SAMSUNG.getPayStore())){
                     storeConfig = SdkConfig.getCurrentAssetConfig().getSamsung();
                 }

                 // A store config can fill several channels at once. Example: a help page URL and
                 // all three keys set opens the page, because the URL is tested first.
                 if (storeConfig != null){
                     appKey = storeConfig.getAihelp_Api_Key();
                     domain = storeConfig.getAihelp_Domain();
                     appID = storeConfig.getAihelp_Appid();
                     helpPageUrl = storeConfig.getHelp_Page_Url();
                     helpEmail = storeConfig.getHelp_Email();
                 }
             }

             if(!TextUtils.isEmpty(helpPageUrl)){
                 // The title is read between setAppLanguage and setCPLanguage, so it comes from
                 // the locale setAppLanguage applies; strings read from activity after this use
                 // the locale restored by setCPLanguage.
                 AppUtils.setAppLanguage(activity);
                 String title = activity.getString(R.string.contact_customer_service);
                 AppUtils.setCPLanguage(activity);
                 // forceBrowser true always opens the external browser. Otherwise the browser is used
                 // only when AI_HELP exists and its DisplayType is not exactly "WebView"
                 // (case-sensitive). A null AI_HELP falls through to the in-app web view.
                 boolean isShowInBrowser = forceBrowser || (SdkConfig.getStoreConfig().AI_HELP != null && !TextUtils.equals(SdkConfig.getStoreConfig().AI_HELP.DisplayType,  "WebView"));
                 if (isShowInBrowser) {
                     showBrowser(activity, helpPageUrl);
                 } else if(isShowExit){
                     replaceWebView(activity, title, helpPageUrl, true);
                 }else{
                     showWebView(activity, title, helpPageUrl, true);
                 }
             }else if(!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(appID)){
                 ICustomerServiceComponent customerServiceComponent = PluginManage.loadHelpshiftComponent();
                 // When the component cannot be loaded nothing opens and no message is shown.
                 if(customerServiceComponent != null){
                     customerServiceComponent.showAiHelpFAQs(activity, traceId);
                 }
             }else if(!TextUtils.isEmpty(helpEmail)){
                 // 发送邮件意图
                 Intent intent = new Intent(Intent.ACTION_SENDTO);
                 // ACTION_SENDTO with a bare mailto URI limits the match to mail apps, while
                 // EXTRA_EMAIL fills in the recipient.
                 intent.setData(Uri.parse("mailto:"));
                 intent.putExtra(Intent.EXTRA_EMAIL, new String[]{helpEmail});
                 intent.putExtra(Intent.EXTRA_SUBJECT, "");
                 intent.putExtra(Intent.EXTRA_TEXT, "");
                 // resolveActivity returns null when no installed activity accepts the intent;
                 // starting it anyway would throw ActivityNotFoundException.
                 if (intent.resolveActivity(activity.getPackageManager()) != null) {
                     // 检查是否有邮件客户端可处理此意图
                     activity.startActivity(intent);
                 } else {
                     // Without a mail client the address goes to the clipboard, and a toast shows
                     // it only when copyToClipboard returns 0; any other result ends silently.
                     int result = AppUtils.copyToClipboard(activity, helpEmail);
                     if(result == 0){
                         String copyMsg = activity.getString(R.string.copy_to_clipboard_email, helpEmail);
                         // For a BackgroundAct the first string is used as read; for any other
                         // activity it is read again between the two language calls, so the toast
                         // uses the locale setAppLanguage applies.
                         if(!(activity instanceof BackgroundAct)){
                             AppUtils.setAppLanguage(activity);
                             copyMsg = activity.getString(R.string.copy_to_clipboard_email, helpEmail);
                             AppUtils.setCPLanguage(activity);
                         }
                         TipUtil.getInstance().showToast(copyMsg);
                     }
                 }
             }else{
                 // Reached when every source is empty, for example customer type 2 with an empty
                 // service URL; only a log line is written.
                 LogUtil.i("没有找到客服方式");
             }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * 自动登录逻辑
     */
    public void login(Activity activity){
        // Kept so loginAuto can inflate the welcome banner once a later login succeeds.
        loginActivity = activity;
        // Automatic login tries, in order: a saved uid and token for a session login; then a
        // stored uid2 and token2 for a token migration; then the account retrieval page if
        // FIRST_LOGIN_POPUP is on and SdkConfig.getAutoAccountRecovery is false; otherwise
        // createGuestUser chooses between guest login and the account center.
        UserConfig currentUser = UserConfig.getCurrentUser();
        if(!TextUtils.isEmpty(currentUser.loginUid) && !TextUtils.isEmpty(currentUser.loginToken)){
            sessionLogin(activity, currentUser.loginPlatform, currentUser.loginUid, currentUser.loginToken);
        }else{
            String uid2 = SdkConfig.getLoginUid2();
            String token2 = SdkConfig.getLoginToken2();
            if(!TextUtils.isEmpty(uid2) && !TextUtils.isEmpty(token2)){
                // Reached only when the current user's uid or token is empty but the stored uid2
                // and token2 are both set; goTokenMigrate works from loginPlatform, uid2 and
                // token2.
                goTokenMigrate(activity,currentUser.loginPlatform, currentUser.loginUid, currentUser.loginToken, uid2, token2);
            }else{
                // A null ACCOUNT_RETRIEVAL counts as disabled, so the page never opens here
                // without that config.
                boolean enable = SdkConfig.getAppConfig().ACCOUNT_RETRIEVAL != null && SdkConfig.getAppConfig().ACCOUNT_RETRIEVAL.FIRST_LOGIN_POPUP;
                if(enable && !SdkConfig.getAutoAccountRecovery()){
                    // isAutoRecovery true makes an empty page result fall back to createGuestUser
                    // instead of ending the flow.
                    accountRecovery(activity, currentUser, true);
                }else{
                    createGuestUser(activity, currentUser);
                }
            }
        }
    }

    /**
     * Opens the account retrieval page with the caller's channel, uid2 and token in the query;
     * each string value is passed through Uri.encode, while uid2 is a long and appended as digits.
     * The page is added on top of the current fragment.
     */
    public void qunhunMigrate(Activity activity, String channel, long uid2, String token){
        LogUtil.i("qunhunMigrate-" + channel + "-" + uid2);
        TaltatorWebViewFragment taltaTorWebViewFragment = new TaltatorWebViewFragment();
        taltaTorWebViewFragment.setResaultCallback(new ResaultCallback() {
            @Override
            public void onResault(String resault) {
                // An empty result ends the flow with no callback; a non-empty one is treated as a
                // token and passed to webTokenLogin.
                if(TextUtils.isEmpty(resault)){
                }else{
                    webTokenLogin(activity, resault);
                }
            }
        });
        Bundle bundle = new Bundle();
        String url = "";
        if(SdkConfig.getAppConfig().ACCOUNT_RETRIEVAL != null){
            // The query values are URL-encoded. When ACCOUNT_RETRIEVAL is null the page loads an
            // empty URL.
            url = SdkConfig.getAppConfig().ACCOUNT_RETRIEVAL.PAGE_URL + "?pid=" + Uri.encode(SdkConfig.getSdkPid()) + "&platform=android&channel=" + Uri.encode(channel) + "&uid2=" + uid2 + "&token=" + Uri.encode(token);
        }
        AppUtils.setAppLanguage(activity);
        String title = activity.getString(R.string.account_recovery);
        AppUtils.setCPLanguage(activity);
        bundle.putString("WEBVIEW_URL", url);
        bundle.putString("WEBVIEW_TITLE", title);
        bundle.putBoolean("WEBVIEW_IS_SHOW_BACK", true);
        bundle.putString("WEBVIEW_TYPE", "WEBVIEW_TYPE_ACCOUNT_RECOVERY");
        taltaTorWebViewFragment.setArguments(bundle);
        FragmentOperateManager.getInstance().addFragment(taltaTorWebViewFragment);
    }

    /**
     * Opens the account retrieval page with only pid and platform in the query, plus the
     * WEBVIEW_IS_AUTO_RECOVERY flag for the fragment. A non-empty page result logs in through
     * webTokenLogin; an empty one falls back to createGuestUser only in the automatic case, and a
     * manual open simply ends.
     */
    public void accountRecovery(Activity activity, UserConfig currentUser, boolean isAutoRecovery){
        LogUtil.i("accountRecovery-" +  isAutoRecovery);
        TaltatorWebViewFragment taltaTorWebViewFragment = new TaltatorWebViewFragment();
        taltaTorWebViewFragment.setResaultCallback(new ResaultCallback() {
            @Override
            public void onResault(String resault) {
                if(TextUtils.isEmpty(resault)){
                    if(isAutoRecovery){
                        createGuestUser(activity, currentUser);
                    }
                }else{
                    webTokenLogin(activity, resault);
                }
            }
        });
        Bundle bundle = new Bundle();
        String url = "";
        if(SdkConfig.getAppConfig().ACCOUNT_RETRIEVAL != null){
            url = SdkConfig.getAppConfig().ACCOUNT_RETRIEVAL.PAGE_URL + "?pid=" + SdkConfig.getSdkPid() + "&platform=android";
        }
        AppUtils.setAppLanguage(activity);
        String title = activity.getString(R.string.account_recovery);
        AppUtils.setCPLanguage(activity);
        bundle.putString("WEBVIEW_URL", url);
        bundle.putString("WEBVIEW_TITLE", title);
        bundle.putBoolean("WEBVIEW_IS_SHOW_BACK", true);
        bundle.putBoolean("WEBVIEW_IS_AUTO_RECOVERY",isAutoRecovery);
        bundle.putString("WEBVIEW_TYPE", "WEBVIEW_TYPE_ACCOUNT_RECOVERY");
        taltaTorWebViewFragment.setArguments(bundle);
        FragmentOperateManager.getInstance().addFragment(taltaTorWebViewFragment);
    }

    /**
     * Decides between direct guest login and the account center. Guest login starts only when
     * guest is the default or "device" is in LOGIN.SORT, GUEST_CREATE_METHOD is 1, and no
     * quick-login user is saved. Example: SORT contains "device", method 1 and an empty quick list
     * lead to guestLoginPrepare; the same with one saved quick user opens the account center.
     */
    private void createGuestUser(Activity activity, UserConfig currentUser) {
        // The raw loginQuick string is checked first, so getLoginQuick is called only when that
        // string is non-empty.
        boolean isHasQuickUser = !TextUtils.isEmpty(currentUser.loginQuick) && !currentUser.getLoginQuick().isEmpty();
        boolean hasDeviceLogin = false;
        if(SdkConfig.getStoreConfig().LOGIN != null && SdkConfig.getStoreConfig().LOGIN.SORT != null && !SdkConfig.getStoreConfig().LOGIN.SORT.isEmpty()){
           // The match is exact and case-sensitive, and the loop stops at the first "device"
           // entry.
           for (String loginType : SdkConfig.getStoreConfig().LOGIN.SORT){
               if(TextUtils.equals(loginType, "device")){
                   hasDeviceLogin = true;
                   break;
               }
           }
        }
        if(UserConfig.isGuestDefaultLogin() || hasDeviceLogin){
            if(SdkConfig.getStoreConfig().GUEST_CREATE_METHOD == 1){
                if(isHasQuickUser){
                    openAccountCenter(activity);
                }else{
                    guestLoginPrepare(activity);
                }
            }else{
                openAccountCenter(activity);
            }
        }else{
            openAccountCenter(activity);
        }
    }

    /**
     * Exchanges the stored uid2 and token2 for a new uid and token, then logs in with them. uid2
     * must parse as a long; otherwise the account center opens at once and the stored pair stays
     * in place.
     */
    private void goTokenMigrate(Activity activity, int loginPlatform, String uid, String token, String uid2, String token2) {
        try {
            long finalUid2 = Long.parseLong(uid2);
            TipUtil.getInstance().showProgressView();
            new BaseUserService().tokenMigrate(loginPlatform, finalUid2, token2, new LoginCallBack<TokenMigrateEntity>() {
                @Override
                public void onSuccess(NetResponseMod<TokenMigrateEntity> mod) {
                    TipUtil.getInstance().dismissProgressView();
                    TokenMigrateEntity migrateEntity = mod.data;
                    // String.valueOf turns whatever type the getters return into strings for
                    // UserConfig.
                    String uid4 = String.valueOf(migrateEntity.getUID4());
                    String token4 = String.valueOf(migrateEntity.getToken4());
                    UserConfig userConfig = UserConfig.getCurrentUser();
                    userConfig.loginUid = uid4;
                    userConfig.loginToken = token4;
                    // uid4 is passed twice to addUserToQuick, in its second and third positions;
                    // the returned list is assigned back before save, so the new credentials and
                    // the quick list are stored together.
                    userConfig.loginQuick = userConfig.addUserToQuick(0, uid4, uid4, token4);
                    userConfig.save();
                    // The second pair is cleared on success and on failure, so a later login does
                    // not take the migration branch again for the same pair.
                    SdkConfig.clearLoginUid2();
                    SdkConfig.clearLoginToken2();
                    sessionLogin(activity, loginPlatform, uid4,  token4);
                }

                @Override
                public void onFail(NetResponseMod<TokenMigrateEntity> mod) {
                    SdkConfig.clearLoginUid2();
                    SdkConfig.clearLoginToken2();
                    TipUtil.getInstance().dismissProgressView();
                    // After a failed migration only an error is shown; no login or account center
                    // follows from here.
                    TipUtil.getInstance().showError(mod.code, mod.msg);
                }
            }) ;
        } catch (NumberFormatException e) {
            openAccountCenter(activity);
        }
    }

    /**
     * The result callback is registered through init before login is called, so the login outcome
     * already has a handler when it arrives. Both outcomes dismiss the progress view before the
     * shared success or failure handling.
     */
    public void thirdLogin(Activity activity, IThirdComponent thirdComponent){
        thirdComponent.init(activity, new CallBack<HashMap<String, Object>>() {
            @Override
            public void onSuccess(ResponseMod<HashMap<String, Object>> mod) {
                TipUtil.getInstance().dismissProgressView();
                onLoginSuccess(mod);
            }

            @Override
            public void onFail(ResponseMod<HashMap<String, Object>> mod) {
                TipUtil.getInstance().dismissProgressView();
                onLoginFail(mod);
            }
        });
        thirdComponent.login();
    }

    public void openAccountCenter(Activity activity){
        // Uses the guest-default setting from UserConfig as isGuest.
        openAccountCenter(activity, UserConfig.isGuestDefaultLogin());
    }

    /**
     * Screen choice: a non-empty quick-login list always wins and shows LoginQuickFragment;
     * otherwise isGuest true picks LoginGuestFragment and false picks LoginEmailFragment.
     * LoginActivity.isDestroyCallBcak is set true here and reset to false by onLoginSuccess.
     */
    public void openAccountCenter(Activity activity, boolean isGuest){
        LoginActivity.isDestroyCallBcak = true;
        UserConfig currentUser = UserConfig.getCurrentUser();
        LoginActivity.showFragment(activity, !TextUtils.isEmpty(currentUser.loginQuick) && currentUser.getLoginQuick().size() > 0 ? new LoginQuickFragment() : (isGuest ? new LoginGuestFragment(): new LoginEmailFragment()));
    }

    /**
     * Same screen choice as openAccountCenter, but the fragment replaces the current login
     * fragment through FragmentOperateManager instead of starting LoginActivity, so no activity
     * argument is taken.
     */
    public void reopenAccountCenter(boolean isGuest){
        LoginActivity.isDestroyCallBcak = true;
        UserConfig currentUser = UserConfig.getCurrentUser();
        LoginFragment loginFragment = !TextUtils.isEmpty(currentUser.loginQuick) && currentUser.getLoginQuick().size() > 0 ? new LoginQuickFragment() : (isGuest ? new LoginGuestFragment(): new LoginEmailFragment());
        FragmentOperateManager.getInstance().replaceFragmentLogin(loginFragment);
    }

    /**
     * Builds the channel object for the configured region and runs its email login for the given
     * fragment. The region checks run in the order Kr, Jp, Tw, Mn and the first true one wins;
     * with none true the En channel is used. Results go through getCommonLoginCallBack.
     */
    public void emailLoginPrepare(Activity activity, AbsFragment loginEmailFragment){
        CallBack<HashMap<String, Object>> commonLoginCallBack = getCommonLoginCallBack();
        BaseThirdChannel baseThirdChannel = SdkConfig.isKrChannel() ?
                new ThirdChannelKr(activity, new TaltatorAuthHelper(), commonLoginCallBack) :
                SdkConfig.isJpChannel() ? new ThirdChannelJp(activity, new TaltatorAuthHelper(), commonLoginCallBack) :
                        SdkConfig.isTwChannel() ? new ThirdChannelTw(activity, new TaltatorAuthHelper(), commonLoginCallBack) :
                                SdkConfig.isMnChannel() ? new ThirdChannelMn(activity, new TaltatorAuthHelper(), commonLoginCallBack) :  new ThirdChannelEn(activity, new TaltatorAuthHelper(), commonLoginCallBack);
        baseThirdChannel.emailLogin(loginEmailFragment);
    }

    /**
     * The three notify values are stored in SdkConfig, not in the fragment's Bundle, which stays
     * empty.
     */
    public void openUserCenter(Activity activity, String deleteAccountNotifyUrl, String restoreAccountNotifyUrl, String deleteAccountParam){
        SdkConfig.setAccountDeleteNotifyUrl(deleteAccountNotifyUrl);
        SdkConfig.setAccountRecoveredNotifyUrl(restoreAccountNotifyUrl);
        SdkConfig.setDeleteExtraData(deleteAccountParam);
        // Portrait mode picks the portrait layout of the same screen.
        AbsFragment accountCenterFragment = SdkConfig.getIsPortrait() ? new UserCenterPortraitFragment() : new UserCenterFragment();
        accountCenterFragment.setArguments(new Bundle());
        BackgroundAct.showFragment(activity, accountCenterFragment);
    }

    /**
     * Gets a login URL from the server and adds a web view for it, titled with the brand name. A
     * user without a login token uses the unlogged request; a logged-in user uses
     * taltatorPassToken with an empty url and authPid. An empty login URL on success opens nothing
     * and reports nothing; a failure shows the error and sends mod.resultMap to the game.
     */
    public void openTaltatorPass(Activity activity){
        LoginCallBack<TaltatorPassTokenUrlEntity> taltatorPassTokenUrlEntityLoginCallBack = new LoginCallBack<TaltatorPassTokenUrlEntity>() {
            @Override
            public void onSuccess(NetResponseMod<TaltatorPassTokenUrlEntity> mod) {
                TaltatorPassTokenUrlEntity taltatorPassTokenUrlEntity = mod.data;
                String loginURL = taltatorPassTokenUrlEntity.getLoginURL();
                if(!TextUtils.isEmpty(loginURL)){
                    AppUtils.setAppLanguage(activity);
                    String title = activity.getString(R.string.taltator_pass_title, SdkConfig.getCurrentAssetConfig().getBrand());
                    AppUtils.setCPLanguage(activity);
                    showWebView(activity,title, loginURL, true);
                }
            }

            @Override
            public void onFail(NetResponseMod<TaltatorPassTokenUrlEntity> mod) {
                TipUtil.getInstance().showError(mod.code, mod.msg);
                SdkCallBackManager.getCallBack(mod.resultMap).onCallBack(mod.resultMap);
            }
        };
        BaseUserService baseUserService = new BaseUserService();
        if(TextUtils.isEmpty(UserConfig.getCurrentUser().loginToken)){
            baseUserService.taltatorPassTokenUnlogin(taltatorPassTokenUrlEntityLoginCallBack);
        }else{
            baseUserService.taltatorPassToken("", "", taltatorPassTokenUrlEntityLoginCallBack);
        }
    }

    /**
     * Same region selection as emailLoginPrepare, with a GuestAuthHelp as the auth helper, then
     * starts guest login.
     */
    public void guestLoginPrepare(Activity activity){
        CallBack<HashMap<String, Object>> commonLoginCallBack = getCommonLoginCallBack();
        BaseThirdChannel baseThirdChannel = SdkConfig.isKrChannel() ?
                new ThirdChannelKr(activity, new GuestAuthHelp(), commonLoginCallBack) :
                SdkConfig.isJpChannel() ? new ThirdChannelJp(activity, new GuestAuthHelp(), commonLoginCallBack) :
                        SdkConfig.isTwChannel() ? new ThirdChannelTw(activity, new GuestAuthHelp(), commonLoginCallBack) :
                                SdkConfig.isMnChannel() ? new ThirdChannelMn(activity, new GuestAuthHelp(), commonLoginCallBack) : new ThirdChannelEn(activity, new GuestAuthHelp(), commonLoginCallBack);
        baseThirdChannel.guestLogin();
    }

    /**
     * Same region selection with no auth helper; the token returned by the retrieval web page is
     * handed to that channel's webTokenLogin.
     */
    public void webTokenLogin(Activity activity, String resaultToken){
        CallBack<HashMap<String, Object>> commonLoginCallBack = getCommonLoginCallBack();
        BaseThirdChannel baseThirdChannel = SdkConfig.isKrChannel() ?
                new ThirdChannelKr(activity, null, commonLoginCallBack) :
                SdkConfig.isJpChannel() ? new ThirdChannelJp(activity, null, commonLoginCallBack) :
                        SdkConfig.isTwChannel() ? new ThirdChannelTw(activity, null, commonLoginCallBack) :
                                SdkConfig.isMnChannel() ? new ThirdChannelMn(activity, null, commonLoginCallBack) : new ThirdChannelEn(activity, null, commonLoginCallBack);
        baseThirdChannel.webTokenLogin(resaultToken);
    }

    /**
     * Logs in with a saved platform, uid and token, as used by login and after a token migration;
     * region selection and callback match email and guest login.
     */
    public void sessionLogin(Activity activity, int loginPlatform, String uid, String token){
        CallBack<HashMap<String, Object>> commonLoginCallBack = getCommonLoginCallBack();
        BaseThirdChannel baseThirdChannel = SdkConfig.isKrChannel() ?
                new ThirdChannelKr(activity, null, commonLoginCallBack) :
                SdkConfig.isJpChannel() ? new ThirdChannelJp(activity, null, commonLoginCallBack) :
                        SdkConfig.isTwChannel() ? new ThirdChannelTw(activity, null, commonLoginCallBack) :
                                SdkConfig.isMnChannel() ? new ThirdChannelMn(activity, null, commonLoginCallBack) : new ThirdChannelEn(activity, null, commonLoginCallBack);
        baseThirdChannel.sessionLogin(loginPlatform, uid, token);
    }

    /**
     * Always uses the Jp channel, whatever region SdkConfig reports.
     */
    public void transcodeLogin(Activity activity, String uid, String token){
        CallBack<HashMap<String, Object>> commonLoginCallBack = getCommonLoginCallBack();
        ThirdChannelJp baseThirdChannel = new ThirdChannelJp(activity, null, commonLoginCallBack);
        baseThirdChannel.transcodeLogin(uid, token);
    }

    /**
     * A fresh callback is built per login attempt; it only forwards to onLoginSuccess or
     * onLoginFail, so every login kind shares one result path.
     */
    private CallBack<HashMap<String, Object>> getCommonLoginCallBack(){
        return new CallBack<HashMap<String, Object>>() {
            @Override
            public void onSuccess(ResponseMod<HashMap<String, Object>> mod) {
                onLoginSuccess(mod);
            }

            @Override
            public void onFail(ResponseMod<HashMap<String, Object>> mod) {
                onLoginFail(mod);
            }
        };
    }

    /**
     * Order of steps: isDestroyCallBcak is reset to false, all SDK fragments close, the welcome
     * banner request starts, the game gets the login map, the global login flag is set, and
     * checkOder hands the current activity to the pay component.
     */
    private void onLoginSuccess(ResponseMod<HashMap<String, Object>> mod){
        LoginActivity.isDestroyCallBcak = false;
        FragmentOperateManager.getInstance().closeAllFragment();
        loginAuto();
        SdkCallBackManager.getCallBack(mod.data).onCallBack(mod.data);
        TaltaTorSDK.mHasLoginFlag = true;
        checkOder();
    }

    private void onLoginFail(ResponseMod<HashMap<String, Object>> mod){
        // For code 100220 the message shown comes from TaltaTorSDK.queryErrorMsg rather than the
        // server's msg; every other code shows mod.msg as received. Failures are not sent to the
        // game from here.
        if(mod.code == 100220){
            TipUtil.getInstance().showError(mod.code, TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(),mod.code));
        }else{
            TipUtil.getInstance().showError(mod.code, mod.msg);
        }
    }

    /**
     * Shows a welcome banner at the top of loginActivity for about two seconds after a login. It
     * first requests the user detail, so the banner appears only if that request succeeds; a
     * failure shows an error instead. The PopupWindow is built before the request and captured by
     * the callback.
     */
    private void loginAuto(){
        if(loginActivity == null){
            return;
        }
        View view = loginActivity.getLayoutInflater().inflate(R.layout.fragment_login_auto, null);
        // Created non-focusable with outside touches off, so a tap elsewhere does not dismiss it;
        // only the timer below closes it.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        UserConfig currentUser = UserConfig.getCurrentUser();
        BaseUserService baseUserService = new BaseUserService();
        TipUtil.getInstance().showProgressView();
        baseUserService.userDetail(currentUser.loginPlatform, currentUser.loginUid, currentUser.loginToken, new LoginCallBack<UserDetailEntity>() {
            @Override
            public void onSuccess(NetResponseMod<UserDetailEntity> mod) {
                TipUtil.getInstance().dismissProgressView();
                LinearLayout ll_login = view.findViewById(R.id.ll_login);
                // Tw and Mn channels get the rounded white background; every other channel gets
                // the flat grey one.
                int background = !SdkConfig.isTwChannel() && !SdkConfig.isMnChannel() ? R.drawable.bg_f5f5f5 : R.drawable.bg_ffffff_radius_24;
                ll_login.setBackgroundResource(background);
                ImageView iv_login_logo = view.findViewById(R.id.iv_login_logo);
                TextView tv_login_name = view.findViewById(R.id.tv_login_name);
                UserConfig currentUser = UserConfig.getCurrentUser();
                AppUtils.setAppLanguage(loginActivity);
                String name = "" ;
                // Guests are shown as the guest_id string followed by their uid; other users by
                // taltatorPassName, with a logo for the Tw, Mn or default channel.
                if(UserConfig.getCurrentUser().isGuestUser()){
                    name = loginActivity.getString(R.string.guest_id) + currentUser.loginUid;
                    iv_login_logo.setImageResource(R.drawable.icon_guest);
                }else{
                    name = currentUser.taltatorPassName;
                    if(SdkConfig.isTwChannel()){
                        iv_login_logo.setImageResource(R.drawable.icon_taltator_tw);
                    }else if(SdkConfig.isMnChannel()){
                        iv_login_logo.setImageResource(R.drawable.icon_taltator_mn);
                    }else{
                        iv_login_logo.setImageResource(R.drawable.icon_taltator);
                    }
                }

                // The greeting layout depends on the SDK language code: ja gives welcome + "、" +
                // name + "!", en gives welcome + "," + name + "!", ko gives name + a full-width
                // comma + welcome + "!", and any other language gives name + "," + welcome + "!".
                // Example: en with name "N" yields the welcome string followed by ",N!".
                String language = AppUtils.getSDKLanguageOnly();
                String msg = TextUtils.equals(Locale.JAPANESE.getLanguage(), language) ? loginActivity.getString(R.string.welcome) + ("、"+ name +"!") : (TextUtils.equals(Locale.ENGLISH.getLanguage(), language) ?
                                    loginActivity.getString(R.string.welcome) + "," + name + "!" : (TextUtils.equals(Locale.KOREAN.getLanguage(), language) ? name + "，" + loginActivity.getString(R.string.welcome) + "!" : name + ","+ loginActivity.getString(R.string.welcome)+"!"));
                // setCPLanguage runs only after every string of the greeting is read, so all its
                // parts use the locale setAppLanguage applied.
                AppUtils.setCPLanguage(loginActivity);
                tv_login_name.setText(msg);
                popupWindow.showAtLocation(view, Gravity.TOP,0,0);
                // 2000 ms in total with a 1000 ms tick; onTick does nothing, and onFinish closes
                // the banner only if it is still showing.
                new CountDownTimer(2000,1000){
                    @Override
                    public void onTick(long l) {}
                    @Override
                    public void onFinish() {
                        if(popupWindow != null && popupWindow.isShowing()){
                            cancel();
                            popupWindow.dismiss();
                        }
                    }
                }.start();
            }

            @Override
            public void onFail(NetResponseMod<UserDetailEntity> mod) {
                TipUtil.getInstance().dismissProgressView();
                TipUtil.getInstance().showError(mod.code, mod.msg);
            }
        });
    }

    /**
     * 退出了当前账号
     * @param r_code
     */
    public void logOut(int r_code){
        // Builds the logout result, adds the code and its locally looked-up text, and sends it to
        // the game; nothing is cleared here, so callers remove the user first, as switchAccount
        // does.
        HashMap<String, Object> unityResult = ToUnityResult.buildLogoutAccountResult();
        unityResult.put("R_CODE", r_code);
        unityResult.put("R_MSG", TaltaTorSDK.queryErrorMsg(GameApplication.getApplication() ,r_code));
        SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
    }

    /**
     * 切换账号
     */
    public void switchAccount(Activity activity){
        // Asks for confirmation in a BackgroundAct dialog that has no close button. Cancel just
        // finishes the host. Confirm reports the switch to analytics, removes the current user and
        // role, sends a logout result with code 0, then finishes the host.
        BackgroundAct.showDialogFragment(activity, new NullFragment.DialogFragmentCallback() {
            @Override
            public void onShowDialogFragment(BackgroundAct backgroundAct) {
                new TipDialog.Builder(backgroundAct)
                .setClose(false)
                .setText(backgroundAct.getString(R.string.switch_account_tip))
                .setOnLeftClickListener(backgroundAct.getString(R.string.cancel), new TipDialog.OnLeftClickCallBack() {
                    @Override
                    public void onLeftClick(TipDialog dialog) {
                        dialog.cancel();
                        backgroundAct.finish();
                    }
                }).setOnRightClickListener(backgroundAct.getString(R.string.confirm), new TipDialog.OnRightClickCallBack() {
                    @Override
                    public void onRightClick(TipDialog dialog) {
                        dialog.cancel();
                        IAnalyticsComponent analyticsComponent = PluginManage.loadAnalyticsComponent();
                        if(analyticsComponent != null){
                            analyticsComponent.ysdk_user_switch_account();
                            SPUtils.getInstance().remove("taltatorPass_ID");
                        }
                        UserConfig.getCurrentUser().removeCurrentUser();
                        UserConfig.getCurrentUser().removeRole();
                        // Goes through PluginManage rather than this instance; logOut reads no
                        // instance state, so the result sent is the same either way.
                        CoreComponent coreComponent = PluginManage.loadCoreComponent();
                        coreComponent.logOut(0);
                        backgroundAct.finish();
                    }
                }).build().show();
            }
        });
    }

    /**
     * 调起系统分享
     * @param activity
     * @param url
     * @param imagePath
     */
    public void systemShare(Activity activity,  String url, String imagePath) {
        // Null and empty inputs both become "", so an empty image path shares the URL, possibly
        // empty, as plain text.
        if (TextUtils.isEmpty(url)) {
            url = "";
        }

        if (TextUtils.isEmpty(imagePath)) {
            imagePath = "";
        }

        if (TextUtils.isEmpty(imagePath)) {
            Intent shareText = new Intent(Intent.ACTION_SEND);
            shareText.setType("text/plain");
            shareText.putExtra(Intent.EXTRA_TEXT, url);
            // Success is reported as soon as the chooser starts; whether the user completes or
            // cancels the share is not observed.
            activity.startActivity(Intent.createChooser(shareText, "Share Text"));
            HashMap<String, Object> unityResult = ToUnityResult.buildSystemShareResult();
            unityResult.put("R_CODE", 0);
            unityResult.put("R_MSG", "Share success.");
            SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
        } else {
            // The image is decoded only to prove the file is a readable picture. A missing file
            // leaves fis null, and BitmapFactory.decodeStream returns null for a null stream, so a
            // missing and an undecodable file both end with 300100.
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(imagePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            try {
                // The stream is closed before the result check, so it is released on both paths.
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                HashMap<String, Object> unityResult = ToUnityResult.buildSystemShareResult();
                unityResult.put("R_CODE", 300100);
                unityResult.put("R_MSG", "Share fail.");
                SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
                return;
            }
            File imageFile = new File(imagePath);
            // The authority is the package name plus ".fileprovider"; FileProvider.getUriForFile
            // throws IllegalArgumentException when the provider's configured paths do not cover
            // the file.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imageFile);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // A content URI from FileProvider is sent rather than a file path, so the receiving
            // app reads the image through the provider.
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            activity.startActivity(Intent.createChooser(intent, "Share Image"));
            HashMap<String, Object> unityResult = ToUnityResult.buildSystemShareResult();
            unityResult.put("R_CODE", 0);
            unityResult.put("R_MSG", "System sharing success");
            SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
        }
    }

    /**
     * 调起第三方分享
     * @param activity
     * @param shareContent
     */
    public void thirdShare(Activity activity,  BaseShareContent shareContent) {
        // Shows a bottom popup with one button per enabled share target, for a ShareUrl or a
        // ShareImage. Any other content type returns with no popup and no callback. For an image
        // the file must open and map to a content URI first, or 300100 is reported. Tapping a
        // target sends ACTION_SEND to that app only; the close icon reports 300103.
        String url = "";
        Uri uri = null;
        boolean isShowImage = false;
        if (shareContent instanceof ShareUrl) {
            ShareUrl shareUrl = (ShareUrl) shareContent;
            // A null or empty URL stays "".
            if (!TextUtils.isEmpty(shareUrl.getUrl())) {
                url = shareUrl.getUrl();
            }
        } else if (shareContent instanceof ShareImage) {
            ShareImage shareImage = (ShareImage) shareContent;
            String imagePath = "";
            if (!TextUtils.isEmpty(shareImage.getImagePath())) {
                imagePath = shareImage.getImagePath();
            }

            // A file that cannot be opened or mapped ends with 300100, as in systemShare.
            try {
                new FileInputStream(imagePath).close();
                File imageFile = new File(imagePath);
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imageFile);
            } catch (Exception e) {
                e.printStackTrace();
                HashMap<String, Object> unityResult = ToUnityResult.buildSystemShareResult();
                unityResult.put("R_CODE", 300100);
                unityResult.put("R_MSG", "Share fail.");
                SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
                return;
            }
            isShowImage = true;
        } else {
            return;
        }
        // The popup is inflated under the locale from setAppLanguage; labels added later by
        // addShareWord resolve their string ids after setCPLanguage has run.
        AppUtils.setAppLanguage(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.pop_share, null);
        AppUtils.setCPLanguage(activity);

        LinearLayout ll_share = view.findViewById(R.id.ll_share);
        int linearLayoutBg = !SdkConfig.isTwChannel() && !SdkConfig.isMnChannel() ? R.drawable.bg_ffffff_radius : R.drawable.bg_ffffff_radius_27;
        ll_share.setBackgroundResource(linearLayoutBg);
        // One LayoutParams, 32 dp square with a 20 dp left margin, is shared by every share
        // button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.dp32), (int) activity.getResources().getDimension(R.dimen.dp32));
        params.setMargins((int) activity.getResources().getDimension(R.dimen.dp20), 0, 0, 0);

        ImageView iv_close = view.findViewById(R.id.iv_close);
        int closeIcon = !SdkConfig.isTwChannel() && !SdkConfig.isMnChannel() ? R.drawable.icon_close : R.drawable.icon_close_tw;
        iv_close.setImageResource(closeIcon);

        // Same non-focusable setup as the welcome banner; it is shown only at the end, after the
        // buttons are added.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    HashMap<String, Object> unityResult = ToUnityResult.buildSystemShareResult();
                    unityResult.put("R_CODE", 300103);
                    unityResult.put("R_MSG", "Share cancel.");
                    SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
                    TipUtil.getInstance().showError(300103, TaltaTorSDK.queryErrorMsg(activity, 300103));
                }
            }
        });

        // With no SHARE config the enabled check and all buttons are skipped, and the popup still
        // opens with only the close icon.
        if(SdkConfig.getAppConfig().SHARE != null){
            // Images may go to Instagram, Facebook or Twitter; URLs only to Facebook or Twitter.
            // When no allowed target is enabled for this content, 300101 is reported and the popup
            // is never shown. Example: a URL share with only Instagram enabled ends here.
            if(!(isShowImage && SdkConfig.getAppConfig().SHARE.Instagram != null && SdkConfig.getAppConfig().SHARE.Instagram.Enabled)
                    && !(isShowImage && SdkConfig.getAppConfig().SHARE.Facebook != null && SdkConfig.getAppConfig().SHARE.Facebook.Enabled)
                    && !(isShowImage && SdkConfig.getAppConfig().SHARE.Twitter != null && SdkConfig.getAppConfig().SHARE.Twitter.Enabled)
                    && !(!isShowImage && SdkConfig.getAppConfig().SHARE.Facebook != null && SdkConfig.getAppConfig().SHARE.Facebook.Enabled)
                    && !(!isShowImage && SdkConfig.getAppConfig().SHARE.Twitter != null && SdkConfig.getAppConfig().SHARE.Twitter.Enabled)){
                HashMap<String, Object> unityResult = ToUnityResult.buildSystemShareResult();
                unityResult.put("R_CODE", 300101);
                unityResult.put("R_MSG", "sharing unenable");
                SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
                TipUtil.getInstance().showError(300101, TaltaTorSDK.queryErrorMsg(activity, 300101));
                return;
            }

            // Each button goes in at index 1 with its label right after it, so later buttons come
            // first. Traced: Twitter gives [c0, T, Tl], Instagram then gives [c0, I, Il, T, Tl],
            // Facebook then gives [c0, F, Fl, I, Il, T, Tl], where c0 is the first child from
            // pop_share. addView at index 1 needs that first child to exist.
            if(SdkConfig.getAppConfig().SHARE.Twitter != null && SdkConfig.getAppConfig().SHARE.Twitter.Enabled){
                ImageView iv_share_twitter = new ImageView(activity);
                iv_share_twitter.setLayoutParams(params);
                iv_share_twitter.setImageResource(R.drawable.icon_twitter_x);
                ll_share.addView(iv_share_twitter, 1);
                addShareWord(activity, ll_share, iv_share_twitter, R.string.share_twitter);

                // Copies for the listener: isShowImage, uri and url are reassigned above, so they
                // are not effectively final and cannot be captured directly.
                boolean finalIsShowImage = isShowImage;
                Uri finalUri = uri;
                String finalUrl = url;

                iv_share_twitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 300102 is shown when the target app is not installed, and the popup
                        // stays open. Success is reported only once the app is there.
                        if (!AppUtils.checkInstalled(activity, "com.twitter.android")) {
                            TipUtil.getInstance().showError(300102, TaltaTorSDK.queryErrorMsg(activity, 300102));
                            return;
                        }
                        // Success goes to the game before the share intent starts, so it is
                        // reported even if the user then backs out of the target app.
                        HashMap<String, Object> unityResult = ToUnityResult.buildSystemShareResult();
                        unityResult.put("R_CODE", 0);
                        unityResult.put("R_MSG", "sharing success");
                        SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
                        
                        IAnalyticsComponent analyticsComponent = PluginManage.loadAnalyticsComponent();
                        
                        if (finalIsShowImage) {
                            if (finalUri != null) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, finalUri);
                                intent.setType("image/*");
                                intent.setPackage("com.twitter.android");
                                // setPackage limits the intent to the target app, so the chooser
                                // offers only that app's activities.
                                activity.startActivity(Intent.createChooser(intent, ""));
                                if(analyticsComponent != null){
                                    analyticsComponent.ysdk_user_share("twitter", "shareimage", "");
                                }
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, finalUrl);
                            intent.setType("text/plain");
                            intent.setPackage("com.twitter.android");
                            activity.startActivity(Intent.createChooser(intent, ""));
                            if(analyticsComponent != null){
                                analyticsComponent.ysdk_user_share("twitter", "shareurl", finalUrl);
                            }
                        }
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }

            // Instagram is added only for images, matching the enabled check above.
            if(SdkConfig.getAppConfig().SHARE.Instagram != null && SdkConfig.getAppConfig().SHARE.Instagram.Enabled && isShowImage){
                ImageView iv_share_ins = new ImageView(activity);
                iv_share_ins.setLayoutParams(params);
                iv_share_ins.setImageResource(R.drawable.icon_share_ins);
                ll_share.addView(iv_share_ins, 1);
                addShareWord(activity, ll_share, iv_share_ins, R.string.share_instagram);

                boolean finalIsShowImage = isShowImage;
                Uri finalUri = uri;
                String finalUrl = url;
                iv_share_ins.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!AppUtils.checkInstalled(activity, "com.instagram.android")) {
                            TipUtil.getInstance().showError(300102, TaltaTorSDK.queryErrorMsg(activity, 300102));
                            return;
                        }
                        HashMap<String, Object> unityResult = ToUnityResult.buildSystemShareResult();
                        unityResult.put("R_CODE", 0);
                        unityResult.put("R_MSG", "sharing success");
                        SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);

                        IAnalyticsComponent analyticsComponent = PluginManage.loadAnalyticsComponent();
                        if (finalIsShowImage) {
                            if (finalUri != null) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, finalUri);
                                intent.setType("image/*");
                                intent.setPackage("com.instagram.android");
                                activity.startActivity(Intent.createChooser(intent, ""));
                                if(analyticsComponent != null){
                                    analyticsComponent.ysdk_user_share("instagram", "shareimage", "");
                                }
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, finalUrl);
                            intent.setType("text/plain");
                            intent.setPackage("com.instagram.android");
                            activity.startActivity(Intent.createChooser(intent, ""));
                            if(analyticsComponent != null){
                                analyticsComponent.ysdk_user_share("instagram", "shareurl", finalUrl);
                            }
                        }

                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }

            // Added last, so it sits first in the row.
            if(SdkConfig.getAppConfig().SHARE.Facebook != null && SdkConfig.getAppConfig().SHARE.Facebook.Enabled){
                ImageView iv_share_fb = new ImageView(activity);
                iv_share_fb.setLayoutParams(params);
                iv_share_fb.setImageResource(R.drawable.icon_facebook);
                ll_share.addView(iv_share_fb, 1);
                addShareWord(activity, ll_share, iv_share_fb, R.string.share_facebook);

                boolean finalIsShowImage = isShowImage;
                Uri finalUri = uri;
                String finalUrl = url;
                iv_share_fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!AppUtils.checkInstalled(activity, "com.facebook.katana")) {
                            TipUtil.getInstance().showError(300102, TaltaTorSDK.queryErrorMsg(activity, 300102));
                            return;
                        }
                        HashMap<String, Object> unityResult = ToUnityResult.buildSystemShareResult();
                        unityResult.put("R_CODE", 0);
                        unityResult.put("R_MSG", "sharing success");
                        SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);

                        IAnalyticsComponent analyticsComponent = PluginManage.loadAnalyticsComponent();
                        if (finalIsShowImage) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            // uri is non-null whenever isShowImage is true, because a failed
                            // lookup returned earlier.
                            intent.putExtra(Intent.EXTRA_STREAM, finalUri);
                            intent.setType("image/*");
                            intent.setPackage("com.facebook.katana");
                            activity.startActivity(Intent.createChooser(intent, ""));
                            if(analyticsComponent != null){
                                analyticsComponent.ysdk_user_share("facebook", "shareimage", "");
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, finalUrl);
                            intent.setType("text/plain");
                            intent.setPackage("com.facebook.katana");
                            activity.startActivity(Intent.createChooser(intent, ""));
                            if(analyticsComponent != null){
                                analyticsComponent.ysdk_user_share("facebook", "shareurl", finalUrl);
                            }
                        }
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
        }

        // Shown at the bottom only after every enabled button is in place; the intention event
        // then carries the share type and the URL, which is "" for images.
        popupWindow.showAtLocation(view, Gravity.BOTTOM,0,0);
        IAnalyticsComponent analyticsComponent = PluginManage.loadAnalyticsComponent();
        if(analyticsComponent!= null){
            String type = isShowImage ? "shareimage" : "shareurl";
            analyticsComponent.ysdk_user_share_intention(type, url);
        }
    }

    /** Shows the platform's name right after its share button in the row; tapping it taps the button. */
    private static void addShareWord(Activity activity, LinearLayout row, View button, int word) {
        TextView label = new TextView(activity);
        label.setText(word);
        label.setTextColor(activity.getResources().getColor(R.color.c_000000));
        // Left padding is half of dp14; the color is read through the resources of activity.
        label.setPadding((int) activity.getResources().getDimension(R.dimen.dp14) / 2, 0, 0, 0);
        label.setOnClickListener(v -> button.performClick());
        // indexOfChild(button) + 1 keeps the label directly after its own button even when other
        // buttons are later inserted in front of it.
        row.addView(label, row.indexOfChild(button) + 1);
    }

    /**
     * Looks the code up in the local database. On a miss it starts initAllErrorMsg to reload the
     * messages and returns "" at once, so only a later call can see the reloaded text.
     */
    public String getErrorMsg(Context context, String errorCode){
        ErrorCodeEntity.DataBean errorCodeBean = DbService.queryErrorMsg(context, errorCode);
        if(errorCodeBean != null){
            return errorCodeBean.getCodemessage();
        }else{
            mCoreService.initAllErrorMsg();
        }
        return "";
    }

    /**
     * Same lookup as getErrorMsg; a miss returns the default type "pop" and starts the same
     * reload.
     */
    public String getErrorType(Context context, String errorCode){
        ErrorCodeEntity.DataBean errorCodeBean = DbService.queryErrorMsg(context, errorCode);
        if(errorCodeBean != null){
            return errorCodeBean.getType();
        }else{
            mCoreService.initAllErrorMsg();
        }
        return "pop";
    }

    /**
     * Hands the current activity to the pay component's onResume; runs after settings load and
     * after each login, and does nothing when no pay component loads.
     */
    private void checkOder() {
        IPayComponent iPayComponent = PluginManage.loadPayComponent();
        if(iPayComponent != null){
            iPayComponent.onResume(MyActivityManager.getInstance().getCurrentActivity());
        }
    }

    /**
     * fetchAndActivate returns a Task that is not awaited here, so getString returns the value
     * already active when it runs; values fetched by this call apply to later reads.
     */
    public static String queryRemoteConfig(String key){
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.fetchAndActivate();
        return firebaseRemoteConfig.getString(key);
    }

    /**
     * Uploads event with an empty second argument only when the key's active boolean is true; this
     * overload does not fetch, so it reads whatever values were activated before.
     */
    public static void queryRemoteConfig(String key, String event){
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        if(firebaseRemoteConfig.getBoolean(key)){
            IAnalyticsComponent iAnalyticsComponent = PluginManage.loadAnalyticsComponent();
            if(iAnalyticsComponent != null)iAnalyticsComponent.eventUpload(event,"");
        }
    }

    /**
     * Requests a survey URL for the activity and user, then opens it. A failure shows the error
     * and sends mod.resultMap to the game.
     */
    public void getSurvey(Activity activity, String activityID, String gameUid, String gameNotifyURL, String extraData){
        BaseUserService baseUserService = new BaseUserService();
        baseUserService.getSurvey(activity, activityID, gameUid, gameNotifyURL, extraData, new LoginCallBack<SurveyEntity>() {
            @Override
            public void onSuccess(NetResponseMod<SurveyEntity> mod) {
                SurveyEntity surveyEntity = mod.data;
                String wjUrl = surveyEntity.getWjUrl();
                if(!TextUtils.isEmpty(wjUrl)){
                    AppUtils.setAppLanguage(activity);
                    String title = activity.getString(R.string.survey);
                    AppUtils.setCPLanguage(activity);
                    // A null SURVEY_POPUP_TYPE opens the in-app web view; any other value opens
                    // the browser unless it equals "Webview" exactly. Example: "Browser" opens the
                    // browser, "Webview" the web view, and "WebView" with a capital V the browser.
                    boolean isShowInBrowser =  SdkConfig.getAppConfig().SURVEY_POPUP_TYPE != null && !TextUtils.equals(SdkConfig.getAppConfig().SURVEY_POPUP_TYPE, "Webview");
                    if (isShowInBrowser) {
                        showBrowser(activity, wjUrl);
                    } else {
                        showWebView(activity, title, wjUrl, true);
                    }
                }
                // The open-survey event is sent on every successful response, even when the URL
                // was empty and nothing opened.
                IAnalyticsComponent iAnalyticsComponent = PluginManage.loadAnalyticsComponent();
                if(iAnalyticsComponent != null)iAnalyticsComponent.ysdk_user_open_survey(activityID);
            }

            @Override
            public void onFail(NetResponseMod<SurveyEntity> mod) {
                TipUtil.getInstance().showError(mod.code, mod.msg);
                SdkCallBackManager.getCallBack(mod.resultMap).onCallBack(mod.resultMap);
            }
        });
    }

    /**
     * A URL that no app can handle is logged and ignored, with no result for the caller.
     */
    public void showBrowser(Activity activity, String url){
        LogUtil.i("showBrowser_url:" + url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the URL through a Custom Tabs intent built with default options.
     */
    public void showCustomTab(Activity activity, String url){
        new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
    }

    /**
     * Adds the page on top of the current fragment with no WEBVIEW_TYPE key; replaceWebView takes
     * the same arguments but replaces the current fragment.
     */
    public void showWebView(Activity activity, String title, String url, boolean isShowBack){
        TaltatorWebViewFragment taltaTorWebViewFragment = new TaltatorWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WEBVIEW_URL", url);
        bundle.putString("WEBVIEW_TITLE", title);
        bundle.putBoolean("WEBVIEW_IS_SHOW_BACK", isShowBack);
        taltaTorWebViewFragment.setArguments(bundle);
        FragmentOperateManager.getInstance().addFragment(taltaTorWebViewFragment);
    }

    public void replaceWebView(Activity activity, String title, String url, boolean isShowBack){
        TaltatorWebViewFragment taltaTorWebViewFragment = new TaltatorWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WEBVIEW_URL", url);
        bundle.putString("WEBVIEW_TITLE", title);
        bundle.putBoolean("WEBVIEW_IS_SHOW_BACK", isShowBack);
        taltaTorWebViewFragment.setArguments(bundle);
        FragmentOperateManager.getInstance().replaceFragment(taltaTorWebViewFragment);
    }

    /**
     * Opens a payment page tagged WEBVIEW_TYPE_PAY, passing each order detail as its own Bundle
     * key, and shows it through replaceFragmentNotBack rather than replaceFragment.
     */
    public void replacePayWebView(Activity activity, String title, String url, boolean isShowBack, String extraData, String goodId,  String productName, String currencyCode, double productPrice, String orderId,
                                  String paymentPartner){
        TaltatorWebViewFragment taltaTorWebViewFragment = new TaltatorWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WEBVIEW_URL", url);
        bundle.putString("WEBVIEW_TITLE", title);
        bundle.putBoolean("WEBVIEW_IS_SHOW_BACK", isShowBack);
        bundle.putString("WEBVIEW_TYPE", "WEBVIEW_TYPE_PAY");
        bundle.putString("ExtraData", extraData);
        bundle.putString("GameProductId",goodId);
        bundle.putString("ProductName", productName);
        bundle.putString("CurrencyCode",currencyCode);
        bundle.putDouble("ProductPrice", productPrice);
        bundle.putString("OrderId", orderId);
        bundle.putString("Payment_Partner",paymentPartner);

        taltaTorWebViewFragment.setArguments(bundle);
        FragmentOperateManager.getInstance().replaceFragmentNotBack(taltaTorWebViewFragment);
    }

    /**
     * A manual network check is refused with 101602 when the local init URL has manual checks off,
     * or when there is no local init URL and the asset config sets Manual_Detect_Enable to 0.
     * Example: no local URL and Manual_Detect_Enable 1 opens the check screen; a local URL with
     * ENABLE_MANUAL true opens it whatever the asset value.
     */
    public void showNetworkTest(Activity activity, String gameServerUrl, Boolean onlyCloseThis){
        SettingEntity.DetectionAddress localInitUrl;
        // localInitUrl is assigned inside the condition so the second half can test the same value
        // for null.
        if (((localInitUrl = NetCheckComponent.getInstance().getLocalInitUrl()) != null && !localInitUrl.ENABLE_MANUAL) || (localInitUrl == null && SdkConfig.getCurrentAssetConfig().getAli().getManual_Detect_Enable() == 0)) {
            TipUtil.getInstance().showError(101602,TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(),101602));
            return;
        }
        AbsFragment netCheckFragment = SdkConfig.getIsPortrait() ? new NetCheckPortraitFragment() : new NetCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putString("GameServerUrl", gameServerUrl);
        // putBoolean takes a primitive, so onlyCloseThis is unboxed here and must not be null.
        bundle.putBoolean("onlyCloseThis", onlyCloseThis);
        netCheckFragment.setArguments(bundle);
        FragmentOperateManager.getInstance().replaceFragment(netCheckFragment);
    }

    /**
     * The result map is built before the request and filled in by whichever callback runs. On
     * success LEGALITY is true only if the body is present and safe; on failure it is always
     * false. SOURCE_TEXT falls back to the input text and CENSORED_TEXT to "" when the body or
     * field is missing.
     */
    public void queryTextLegality(Activity activity, String checkText){
        HashMap<String, Object> unityResult = ToUnityResult.buildQueryTextLegalityResult(checkText);
        mCoreService.checkText(activity, checkText, new CallBack<CheckTextEntity>() {
            @Override
            public void onSuccess(ResponseMod<CheckTextEntity> mod) {
                CheckTextEntity checkTextEntity = mod.data;
                unityResult.put("R_CODE", 0);
                unityResult.put("R_MSG", "success");
                unityResult.put("LEGALITY", checkTextEntity != null && checkTextEntity.isSafe());
                unityResult.put("SOURCE_TEXT", checkTextEntity != null && checkTextEntity.getRawInput() != null ? checkTextEntity.getRawInput() : checkText);
                unityResult.put("CENSORED_TEXT", checkTextEntity != null && checkTextEntity.getFilteredText() != null ? checkTextEntity.getFilteredText() : "");
                SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
            }

            @Override
            public void onFail(ResponseMod<CheckTextEntity> mod) {
                CheckTextEntity checkTextEntity = mod.data;
                unityResult.put("R_CODE", mod.code);
                unityResult.put("R_MSG", mod.msg);
                unityResult.put("LEGALITY", false);
                unityResult.put("SOURCE_TEXT", checkTextEntity != null && checkTextEntity.getRawInput() != null ? checkTextEntity.getRawInput() : checkText);
                unityResult.put("CENSORED_TEXT", checkTextEntity != null && checkTextEntity.getFilteredText() != null ? checkTextEntity.getFilteredText() : "");
                SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
            }
        });
    }

    /**
     * Carries the outcome of requestEmailBindState; code 0 means the detail request succeeded with
     * a body.
     */
    private interface OnEmailBindStateCallback {
        void onResult(int r_code, String r_msg, boolean isBound);
    }

    /**
     * Fetches the user detail with the current uid and token and reduces it to a bound flag. A
     * success with no body becomes code 900 "Server Error"; a failure keeps the server code and
     * message, falling back to 100404 and "Network Error" when they are missing. isBound is false
     * on every error.
     */
    private void requestEmailBindState(OnEmailBindStateCallback callback) {
        UserConfig currentUser = UserConfig.getCurrentUser();
        new BaseUserService().userDetail(currentUser.loginUid, currentUser.loginToken, new LoginCallBack<UserDetailEntity>() {
            @Override
            public void onSuccess(NetResponseMod<UserDetailEntity> mod) {
                if (null != mod && null != mod.data) {
                    List<UserDetailEntity.KeysBean> keys = mod.data.getKeys();
                    boolean isBound = false;
                    if (keys != null) {
                        Iterator<UserDetailEntity.KeysBean> iterator = keys.iterator();
                        while (iterator.hasNext()) {
                            UserDetailEntity.KeysBean key = iterator.next();
                            // The email counts as bound only when some key has type exactly
                            // "taltator". A missing key list means not bound.
                            if (key != null && TextUtils.equals("taltator", key.getType())) {
                                isBound = true;
                                break;
                            }
                        }
                    }
                    callback.onResult(0, " success ", isBound);
                } else {
                    callback.onResult(900, "Server Error", false);
                }
            }

            @Override
            public void onFail(NetResponseMod<UserDetailEntity> mod) {
                int r_code = null != mod ? mod.code : 100404;
                String r_msg = null != mod && !TextUtils.isEmpty(mod.msg) ? mod.msg : "Network Error";
                callback.onResult(r_code, r_msg, false);
            }
        });
    }

    /**
     * The error text looked up for code is shown in both cases. When TipUtil.isLogOutError(code)
     * is true the result map is not sent to the game; otherwise R_CODE and the given msg are put
     * in and sent first.
     */
    private void callbackEmailError(HashMap<String, Object> unityResult, int code, String msg) {
        String showMsg = TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), code);
        if (TipUtil.isLogOutError(code)) {
            TipUtil.getInstance().showError(code, showMsg);
        } else {
            unityResult.put("R_CODE", code);
            unityResult.put("R_MSG", msg);
            SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
            TipUtil.getInstance().showError(code, showMsg);
        }
    }

    /**
     * IS_BOUND is put before the code is checked, so error results carry it too, set to false.
     */
    public void queryEmailBindState(Activity activity) {
        HashMap<String, Object> unityResult = ToUnityResult.buildQueryEmailBindStateResult();
        requestEmailBindState(new OnEmailBindStateCallback() {
            public void onResult(int r_code, String r_msg, boolean isEmailBind) {
                unityResult.put("IS_BOUND", isEmailBind);
                if (r_code != 0) {
                    CoreComponent.this.callbackEmailError(unityResult, r_code, r_msg);
                } else {
                    unityResult.put("R_CODE", r_code);
                    unityResult.put("R_MSG", r_msg);
                    SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
                }

            }
        });
    }

    /**
     * A null or finishing activity is replaced by the current one from MyActivityManager; if that
     * is also unusable, 100600 is reported through callbackEmailError. The bind screen gets
     * notifyBindEmail set to true.
     */
    public void showBindEmail(Activity activity) {
        HashMap<String, Object> unityResult = ToUnityResult.buildBindEmailResult();
        if (activity == null || activity.isFinishing()) {
            activity = MyActivityManager.getInstance().getCurrentActivity();
        }

        if (activity != null && !activity.isFinishing()) {
            LoginLinkEmailFragment loginLinkEmailFragment = new LoginLinkEmailFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("notifyBindEmail", true);
            loginLinkEmailFragment.setArguments(bundle);
            BackgroundAct.showFragment(activity, loginLinkEmailFragment);
        } else {
            this.callbackEmailError(unityResult, 100600, "There is a problem with the parameters");
        }
    }

    /**
     * Schedules one notification at the wall-clock time when, in milliseconds since the epoch, as
     * RTC_WAKEUP. Both the app-wide switch and the LOCAL_NOTIFICATION channel must be on;
     * otherwise 301000 is reported with the identifier and shown as an error. The channel must
     * already exist, since its importance is read directly.
     */
    public void pushLocalNotification(Activity activity, int identifier, String title, String content, long when){
        HashMap<String, Object> unityResult = ToUnityResult.buildLocalPushResult();
        NotificationManager manager = GameApplication.getApplication().getSystemService(NotificationManager.class);
        boolean enabledAll = manager.areNotificationsEnabled();
        NotificationChannel channel = manager.getNotificationChannel("LOCAL_NOTIFICATION");
        // IMPORTANCE_NONE means the user has turned this channel off, which can happen while
        // app-wide notifications stay on.
        boolean enabledLocal = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        if (!enabledAll || !enabledLocal) {
            LogUtil.i("LOCAL_NOTIFICATION-enabledAll:" + enabledAll + "-enabledLocal:" + enabledLocal + "-Notification switch not turned on");
            String showMsg = TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(), 301000);
            unityResult.put("R_CODE", 301000);
            unityResult.put("R_MSG", "notification Permission Not Trun On");
            unityResult.put("IDENTIFIER",identifier);
            SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
            TipUtil.getInstance().showError(301000,showMsg);
        } else {
            Intent intent = new Intent(activity, NotificationReceiver.class);
            intent.putExtra("NOTIFICATION_TITLE", title);
            intent.putExtra("NOTIFICATION_CONTENT", content);
            intent.putExtra("NOTIFICATION_ID", identifier);
            // The request code is the identifier and the receiver intent is the same for every
            // call. So one identifier always maps to one PendingIntent, and
            // deleteLocalNotification can cancel it by rebuilding the same intent. The extras are
            // not part of that match.
            // FLAG_UPDATE_CURRENT puts this call's title and text into it, so a re-scheduled
            // notification shows its new ones.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, identifier, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) GameApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
            // AlarmManager.set is inexact on current Android versions, so the notification may
            // fire somewhat after when.
            alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
            // On success only IDENTIFIER is added before sending; no R_CODE is put in here.
            unityResult.put("IDENTIFIER",identifier);
            SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
        }
    }

    /**
     * Cancels each identifier by rebuilding the same receiver intent with that id as request code,
     * so it matches the PendingIntent made by pushLocalNotification. Identifiers never scheduled
     * cancel nothing; an empty array does nothing and a null array throws.
     */
    public void deleteLocalNotification(Activity activity,int[] identifierArr) {
        AlarmManager alarmManager = (AlarmManager) GameApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, NotificationReceiver.class);
        for (int id: identifierArr){
            alarmManager.cancel(PendingIntent.getBroadcast(activity,id,intent,PendingIntent.FLAG_IMMUTABLE));
        }
    }

    /**
     * Collects or confirms the player's birth year. Allowed only on the Jp channel, with a login
     * token, and when RECHARGE_LIMIT is absent or enabled; otherwise 101600 is shown through a
     * TipErrorFragment carrying the result map. Example: Jp, logged in and RECHARGE_LIMIT null
     * goes ahead; RECHARGE_LIMIT.Enable false stops here.
     */
    public void setBirth(Activity activity){
        HashMap<String, Object> unityResult = ToUnityResult.buildSetBirthdayResult();
        if(!SdkConfig.isJpChannel() || TextUtils.isEmpty(UserConfig.getCurrentUser().loginToken)|| (SdkConfig.getAppConfig().RECHARGE_LIMIT != null && !SdkConfig.getAppConfig().RECHARGE_LIMIT.Enable)){
            unityResult.put("R_CODE", 101600);
            unityResult.put("R_MSG", TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(),101600));
            String errorMsg = TaltaTorSDK.queryErrorMsg(GameApplication.getApplication(),101600);
            TipErrorFragment tipErrorFragment = new TipErrorFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("TipErrorFragmentCode",101600);
            bundle.putString("TipErrorFragmentMsg",errorMsg);
            bundle.putSerializable("TipErrorFragmentMap",unityResult);
            tipErrorFragment.setArguments(bundle);
            TipUtil.getInstance().showError(101600,errorMsg, unityResult, tipErrorFragment);
            return;
        }

        // With no stored year the player picks one in BirthdayFragment; with a stored year it is
        // sent again without asking.
        String netBirth = UserConfig.getCurrentUser().birth;
        if(TextUtils.isEmpty(netBirth)){
            BirthdayFragment birthdayFragment = new BirthdayFragment();
            birthdayFragment.setOnNextCallBack("interface", "", new BirthdayFragment.OnNextCallBack() {
                @Override
                public void onNext(String birthYear, String mode) {
                    // An empty year from the fragment stops the flow with no request and no
                    // callback.
                    if(TextUtils.isEmpty(birthYear)){
                        return;
                    }
                    TipUtil.getInstance().showProgressView();
                    // The first request passes false; only if it returns data does a confirmation
                    // dialog appear, and only its confirm button sends the same year again with
                    // true. A success with null data ends here with nothing shown.
                    new BaseUserService().setBirthday(false, birthYear, new CallBack<BirthdayLimit>() {
                        @Override
                        public void onSuccess(ResponseMod<BirthdayLimit> mod) {
                            TipUtil.getInstance().dismissProgressView();
                            BirthdayLimit birthdayLimit = mod.data;
                            if(birthdayLimit!= null){
                                new TipErrorDialog.Builder(activity)
                                        .setTitle(activity.getString(R.string.delete_notice))
                                        .setText(AiRiUtils.getNetBirthdayTwiceTip(activity, false, birthdayLimit, birthYear))
                                        .setOnCloseClickListener(true , new TipErrorDialog.OnCloseClickCallBack() {
                                            @Override
                                            public void onCloseClick(TipErrorDialog dialog) {
                                                dialog.cancel();
                                            }
                                        })
                                        .setOnLeftClickListener(activity.getResources().getText(R.string.cancel).toString(), new TipErrorDialog.OnLeftClickCallBack() {
                                            @Override
                                            public void onLeftClick(TipErrorDialog dialog) {
                                                dialog.cancel();
                                            }
                                        })
                                        .setOnRightClickListener(activity.getResources().getText(R.string.confirm).toString(), new TipErrorDialog.OnRightClickCallBack() {
                                            @Override
                                            public void onRightClick(TipErrorDialog dialog) {
                                                dialog.cancel();
                                                if(!TextUtils.isEmpty(birthYear)){
                                                    TipUtil.getInstance().showProgressView();
                                                    new BaseUserService().setBirthday(true, birthYear, new CallBack<BirthdayLimit>() {
                                                        @Override
                                                        public void onSuccess(ResponseMod<BirthdayLimit> mod) {
                                                            TipUtil.getInstance().dismissProgressView();
                                                            // The year is saved locally and reported as BIRTH
                                                            // only when the second request returns code 0; any
                                                            // other code is shown as an error and nothing is
                                                            // saved.
                                                            if (mod.code == 0 ){
                                                                UserConfig currentUser = UserConfig.getCurrentUser();
                                                                currentUser.birth = birthYear;
                                                                currentUser.save();
                                                                // closeAllFragment removes the birthday screen and
                                                                // any other SDK fragments before the game is told.
                                                                FragmentOperateManager.getInstance().closeAllFragment();
                                                                HashMap<String, Object> unityResult = ToUnityResult.buildSetBirthdayResult();
                                                                unityResult.put("BIRTH", birthYear);
                                                                SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
                                                            }else {
                                                                TipUtil.getInstance().showError(mod.code, mod.msg);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFail(ResponseMod<BirthdayLimit> mod) {
                                                            TipUtil.getInstance().dismissProgressView();
                                                            TipUtil.getInstance().showError(mod.code, mod.msg);
                                                        }
                                                    });
                                                }
                                            }
                                        }).build().show();
                            }
                        }

                        @Override
                        public void onFail(ResponseMod<BirthdayLimit> mod) {
                            TipUtil.getInstance().dismissProgressView();
                            TipUtil.getInstance().showError(mod.code, mod.msg);
                        }
                    });
                }
            });
            FragmentOperateManager.getInstance().addFragment(birthdayFragment);
        }else{
            TipUtil.getInstance().showProgressView();
            // Resends the stored year with false. If data comes back, a dialog shows it and
            // closing that dialog reports the stored year; a failed request reports the stored
            // year at once. A success with null data reports nothing.
            new BaseUserService().setBirthday(false,netBirth, new CallBack<BirthdayLimit>() {
                @Override
                public void onSuccess(ResponseMod<BirthdayLimit> mod) {
                    TipUtil.getInstance().dismissProgressView();
                    BirthdayLimit birthdayLimit = mod.data;
                    if(birthdayLimit!= null){
                        // The dialog is hosted in a BackgroundAct, which its close button
                        // finishes.
                        BackgroundAct.showDialogFragment(activity, new NullFragment.DialogFragmentCallback() {
                            @Override
                            public void onShowDialogFragment(BackgroundAct backgroundAct) {
                                new TipErrorDialog.Builder(backgroundAct)
                                        .setTitle(backgroundAct.getString(R.string.delete_notice))
                                        .setText(AiRiUtils.getNetBirthdayTwiceTip(backgroundAct,  true, birthdayLimit, netBirth))
                                        .setOnCloseClickListener(true , new TipErrorDialog.OnCloseClickCallBack() {
                                            @Override
                                            public void onCloseClick(TipErrorDialog dialog) {
                                                dialog.cancel();
                                                backgroundAct.finish();
                                                HashMap<String, Object> unityResult = ToUnityResult.buildSetBirthdayResult();
                                                unityResult.put("BIRTH", netBirth);
                                                SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
                                            }
                                        }).build().show();
                            }
                        });
                    }
                }

                @Override
                public void onFail(ResponseMod<BirthdayLimit> mod) {
                    TipUtil.getInstance().dismissProgressView();
                    HashMap<String, Object> unityResult = ToUnityResult.buildSetBirthdayResult();
                    unityResult.put("BIRTH", netBirth);
                    SdkCallBackManager.getCallBack(unityResult).onCallBack(unityResult);
                }
            });
        }

    }

    /**
     * Opens url in the browser or in an added web view, as openType says, after getAutoLoginUrl
     * may rewrite its query.
     */
    public void showWebViewPid(Activity activity, OpenType openType, String title, String url, String authPid, boolean isShowBack){
        // Without a login token or an auth PID, the URL opens directly. Otherwise it is first
        // exchanged for a signed login URL, and an empty login URL opens nothing.
        if(TextUtils.isEmpty(UserConfig.getCurrentUser().loginToken) || TextUtils.isEmpty(authPid)){
            String autoLoginUrl = getAutoLoginUrl(url);
            if (openType == OpenType.BROWSER){
                showBrowser(activity, autoLoginUrl);
            }else{
                showWebView(activity, title, autoLoginUrl, isShowBack);
            }
        }else{
            BaseUserService baseUserService = new BaseUserService();
            // The server receives url and authPid and returns a login URL; a failure shows the
            // error and sends mod.resultMap to the game.
            baseUserService.taltatorPassToken(url, authPid, new LoginCallBack<TaltatorPassTokenUrlEntity>() {
                @Override
                public void onSuccess(NetResponseMod<TaltatorPassTokenUrlEntity> mod) {
                    TaltatorPassTokenUrlEntity taltatorPassTokenUrlEntity = mod.data;
                    String loginURL = taltatorPassTokenUrlEntity.getLoginURL();
                    if(!TextUtils.isEmpty(loginURL)){
                        // The returned URL also passes through getAutoLoginUrl, so its host is
                        // checked against AUTO_LOGIN_URL as well.
                        String autoLoginUrl = getAutoLoginUrl(loginURL);
                        if (openType == OpenType.BROWSER){
                            showBrowser(activity, autoLoginUrl);
                        }else{
                            showWebView(activity, title, autoLoginUrl, isShowBack);
                        }
                    }
                }

                @Override
                public void onFail(NetResponseMod<TaltatorPassTokenUrlEntity> mod) {
                    TipUtil.getInstance().showError(mod.code, mod.msg);
                    SdkCallBackManager.getCallBack(mod.resultMap).onCallBack(mod.resultMap);
                }
            });
        }
    }

    /**
     * Adds mode=sdk to URLs whose host is listed in AUTO_LOGIN_URL, matched exactly including
     * case. Existing mode values are dropped, every other parameter keeps all its values, and
     * mode=sdk is appended last. Example: a listed host with query mode=app&x=1&x=2 becomes
     * x=1&x=2&mode=sdk. An unlisted host, a URL without a host, an empty list or any exception
     * returns showUrl unchanged.
     */
    private String getAutoLoginUrl(String showUrl){
        try {
            ArrayList<String> autoUrls = SdkConfig.getAppConfig().AUTO_LOGIN_URL;
            if (autoUrls != null && !autoUrls.isEmpty()) {
                // The list is copied into an array and wrapped again only to call contains, which
                // compares each entry with equals.
                String[] urlsArray = autoUrls.toArray(new String[]{});
                Uri uri = Uri.parse(showUrl);
                String host = uri.getHost();
                if (TextUtils.isEmpty(host)) {
                    return showUrl;
                }

                if (Arrays.asList(urlsArray).contains(host)) {
                    //追加参数
                    Set<String> paramNames = uri.getQueryParameterNames();
                    // clearQuery keeps the scheme, host, path and fragment, so only the query is
                    // rebuilt.
                    Uri.Builder builder = uri.buildUpon().clearQuery();
                    for (String paramName : paramNames) {
                        if ("mode".equals(paramName)) {
                            continue;
                        }
                        List<String> values = uri.getQueryParameters(paramName);
                        for (String value : values) {
                            builder.appendQueryParameter(paramName, value);
                        }
                    }
                    builder.appendQueryParameter("mode", "sdk");
                    // getQueryParameters decodes values and appendQueryParameter encodes them
                    // again, so the output can differ in escaping from the input while holding the
                    // same decoded values.
                    showUrl = builder.build().toString();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return showUrl;
    }
}
