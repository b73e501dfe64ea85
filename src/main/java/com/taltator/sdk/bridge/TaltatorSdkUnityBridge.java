/*
 * Exposes TaltaTorSDK operations as static entry points whose callers pass only an Activity plus
 * strings, numbers and JSON strings. Most methods wrap the SDK call in a Runnable given to
 * Activity.runOnUiThread, so the SDK work happens on the UI thread and the caller does not wait
 * for it. getAreaServer, queryErrorMsg, queryRemoteConfig, checkUserCacheExist and crashTest
 * instead call the SDK directly on the caller's thread, so the first four can return its answer.
 * The private helpers at the end turn JSON strings into lists, maps and arrays, printing parse
 * errors and returning empty or partial results rather than throwing. init installs the callback
 * that turns each SDK result map into JSON and passes it to sendMessageToUnity, so it must run
 * before callback results can be delivered.
 */
package com.taltator.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.config.GMOPayMethod;
import com.taltator.airisdk.core.config.OpenType;
import com.taltator.airisdk.core.config.PaymentMode;
import com.taltator.airisdk.core.plugins.share.BaseShareContent;
import com.taltator.airisdk.core.plugins.share.ShareImage;
import com.taltator.airisdk.core.plugins.share.ShareUrl;
import com.taltator.airisdk.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method is static and takes the Activity first; some, such as userEventUpload and
 * queryRemoteConfig, pass none of it on to the SDK.
 */
public class TaltatorSdkUnityBridge extends AbsSDKUnityBridge {

    /**
     * When called off the UI thread, TaltaTorSDK.onCreate runs later, after this method has
     * already returned, not before.
     */
    public static void onCreate(Activity activity, Bundle bundle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.onCreate(activity, bundle);
            }
        });
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.onNewIntent(activity, intent);
            }
        });
    }

    /**
     * Runs on the caller's thread, with no UI-thread hop, so the SDK's value can be returned
     * directly.
     */
    public static String getAreaServer(Activity activity) {
        return TaltaTorSDK.getAreaServer(activity);
    }

    /**
     * The listener exists only once this runnable has executed, so results reported through the
     * callback can reach the caller only after this call. The four strings go to TaltaTorSDK.init
     * unchanged.
     */
    public static void init(final Activity gameAct, String strPayStoreLogStoreID, String strServer, String strPid, String strGameServerUrl) {
        gameAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registered before TaltaTorSDK.init inside the same runnable, so anything the SDK
                // reports during init already has a listener.
                TaltaTorSDK.setCallBack(new TaltaTorSDK.SdkCallBack() {
                    @Override
                    public void onCallBack(HashMap<String, Object> map) {
                        // new JSONObject(Map) makes each map entry a JSON member; a map holding
                        // code 0 and msg ok becomes an object with those two members.
                        JSONObject jsonObject = new JSONObject(map);
                        LogUtil.d("CallBack: " + jsonObject.toString());
                        // The JSON text is passed with gameAct and the fixed name CallBack, on
                        // whatever thread the SDK calls onCallBack from.
                        sendMessageToUnity(gameAct, "CallBack", jsonObject.toString());
                    }
                });
                TaltaTorSDK.init(gameAct, strPayStoreLogStoreID, strServer, strPid, strGameServerUrl);
            }
        });

    }

    public static void login(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.login(activity);
            }
        });
    }

    public static void showUserCenter(final Activity activity, final String deleteUrl, final String recoveryUrl, final String callbackExtra) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showUserCenter(activity, deleteUrl, recoveryUrl, callbackExtra);
            }
        });
    }

    public static void showAccountCenter(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showAccountCenter(activity);
            }
        });
    }

    public static void showSwitchAccount(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showSwitchAccount(activity);
            }
        });
    }

    public static void showAgreement(final Activity activity, String json) {
        // Parsed before posting so the runnable captures a final array. For example,
        // ["terms","privacy"] gives two elements, while unparsable text gives a zero-length array
        // and the SDK is still called.
        final String[] agreementsArr = jsonToArray(json);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showAgreement(activity, agreementsArr);
            }
        });
    }

    public static void pay(final Activity activity, final String productId, final String order, final String callbackExtra) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.pay(activity, productId, order, callbackExtra);
            }
        });
    }

    /**
     * Same arguments as the eight-argument pay below, but the two int codes are converted with
     * PaymentMode.fromInt and GMOPayMethod.fromInt before reaching the SDK.
     */
    public static void onlinePay(final Activity activity, final String productId, final String productTitle, final double price, final String order, final String callbackExtra, final int paymentMode, final int gmoPayMethod) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.pay(activity, productId, productTitle, price, order, callbackExtra, PaymentMode.fromInt(paymentMode), GMOPayMethod.fromInt(gmoPayMethod));
            }
        });
    }

    /**
     * Unlike onlinePay, this overload passes paymentMode and gmoPayMethod to the SDK as raw ints.
     */
    public static void pay(final Activity activity, final String productId, final String productTitle, final double price, final String order, final String callbackExtra, final int paymentMode, final int gmoPayMethod) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.pay(activity, productId, productTitle, price, order, callbackExtra, paymentMode, gmoPayMethod);
            }
        });
    }

    public static void showSurvey(final Activity activity, final String surveyId, final String uid, final String callbackHost, final String callbackExtra) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showSurvey(activity, surveyId, uid, callbackHost, callbackExtra);
            }
        });
    }

    public static void showAiHelp(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showAiHelp(activity);
            }
        });
    }

    public static void systemShare(final Activity activity, final String strShareText, final String strFilePath) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.systemShare(activity, strShareText, strFilePath);
            }
        });
    }

    public static void requestStoreReview(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.requestStoreReview(activity);
            }
        });
    }

    public static void userEventUpload(final Activity activity, final String strEventName, final String strJson) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the event name and JSON string reach the SDK; the activity serves only to
                // get onto the UI thread.
                TaltaTorSDK.userEventUpload(strEventName, strJson);
            }
        });
    }

    /**
     * Looked up on the caller's thread and returned directly, like getAreaServer.
     */
    public static String queryErrorMsg(final Activity activity, int nErrorCode) {
        return TaltaTorSDK.queryErrorMsg(activity, nErrorCode);
    }

    public static void querySkuDetails(final Activity activity, final String productIds) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.querySkuDetails(activity, productIds);
            }
        });
    }

    public static void querySkuDetailsWithDiscount(final Activity activity, final String productIds) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.querySkuDetailsWithDiscount(activity, productIds);
            }
        });
    }

    public static void googleServerToServer(final Activity activity, final String strDevToken, final String strLinkID, final String appEventToken, final String price, final String currency) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.googleServerToServer(strDevToken, strLinkID, appEventToken, price, currency);
            }
        });
    }

    /**
     * Synchronous, and the activity argument is not used.
     */
    public static String queryRemoteConfig(final Activity activity, String key) {
        return TaltaTorSDK.queryRemoteConfig(key);
    }

    public static void roleInfoUpload(final Activity activity, String serverID, String roleUID, String roleName, String tagListJson, String extendDataJson) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both JSON strings are parsed inside the runnable, on the UI thread. Unparsable
                // tag or extend-data JSON becomes an empty or partial collection, and the upload
                // still happens.
                TaltaTorSDK.roleInfoUpload(serverID, roleUID, roleName, jsonToList(tagListJson), jsonToMap(extendDataJson));
            }
        });
    }

    /**
     * Not posted to the UI thread; the SDK hook runs on the caller's thread.
     */
    public static void crashTest(final Activity activity) {
        TaltaTorSDK._crashTest();
    }

    public static void showWebView(final Activity activity, int openType, String title, String url, String authPid) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showWebView(activity, OpenType.fromValue(openType), title, url, authPid);
            }
        });
    }

    public static void showNetworkTest(final Activity activity, String gameServerUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showNetworkTest(activity, gameServerUrl);
            }
        });
    }

    /**
     * structType is compared ignoring case. "image" builds a ShareImage from imageData, and
     * "webpage" builds a ShareUrl from webpageUrl. For example,
     * {"structType":"IMAGE","imageData":"..."} produces a ShareImage.
     */
    public static void share(final Activity activity, String shareContentJson) {
        BaseShareContent shareContent = null;
        try {
            JSONObject jsonObject = new JSONObject(shareContentJson);
            String structType = jsonObject.optString("structType");
            if ("image".equalsIgnoreCase(structType)) {
                shareContent = new ShareImage(jsonObject.optString("imageData"));
            } else if ("webpage".equalsIgnoreCase(structType)) {
                shareContent = new ShareUrl(jsonObject.optString("webpageUrl"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An unknown or absent structType (optString then yields an empty string), or unparsable
        // JSON, leaves shareContent null, so the SDK is never asked to share.
        if (shareContent == null) {
            return;
        }
        // The anonymous Runnable can capture only effectively final locals, and shareContent is
        // reassigned above.
        final BaseShareContent content = shareContent;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.share(activity, content);
            }
        });
    }

    public static void queryTextLegality(final Activity activity, final String sourceText) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.queryTextLegality(activity, sourceText);
            }
        });
    }

    public static void fetchDeviceTrackingID(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.fetchDeviceTrackingID(activity);
            }
        });
    }

    /**
     * Returned synchronously from the caller's thread.
     */
    public static boolean checkUserCacheExist(Activity activity) {
        return TaltaTorSDK.checkUserCacheExist(activity);
    }

    public static void buildLocalNotification(final Activity activity, final int id, final String contentTitle, final String contentText, final long when) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.buildLocalNotification(activity, id, contentTitle, contentText, when);
            }
        });
    }

    public static void deleteLocalNotification(final Activity activity, String strJson) {
        // Parsed on the caller's thread and unboxed into an int array, so "[3,7]" gives ids {3,
        // 7}. Unparsable text gives a zero-length array, which is still passed to the SDK.
        ArrayList<Integer> tmpList = jsonToIntegerList(strJson);
        final int[] ids = new int[tmpList.size()];
        for (int i = 0; i < tmpList.size(); i++) {
            ids[i] = tmpList.get(i);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.deleteLocalNotification(activity, ids);
            }
        });
    }

    public static void setBirthday(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.setBirthday(activity);
            }
        });
    }

    public static void queryEmailBindState(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.queryEmailBindState(activity);
            }
        });
    }

    public static void showBindEmail(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.showBindEmail(activity);
            }
        });
    }

    public static void unlockAchievement(final Activity activity, String achievementId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.unlockAchievement(activity, achievementId);
            }
        });
    }

    public static void incrementAchievement(final Activity activity, String achievementId, int steps) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.incrementAchievement(activity, achievementId, steps);
            }
        });
    }

    public static void setAchievementSteps(final Activity activity, String achievementId, int steps) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.setAchievementSteps(activity, achievementId, steps);
            }
        });
    }

    public static void revealAchievement(final Activity activity, String achievementId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltaTorSDK.revealAchievement(activity, achievementId);
            }
        });
    }

    public static void recordGameStatsEvent(final Activity activity, String eventName, String propertiesJson) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Property values keep their JSON types through jsonToObjectMap, whereas
                // roleInfoUpload's extend data is flattened to strings.
                TaltaTorSDK.recordGameStatsEvent(activity, eventName, jsonToObjectMap(propertiesJson));
            }
        });
    }

    /**
     * Converts each value with optString, so a number 5 becomes "5" and a nested object becomes
     * its JSON text. Only the constructor can throw here, so unparsable input yields an empty map.
     */
    private static HashMap<String, String> jsonToMap(String jsonStr) {
        HashMap<String, String> ret = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                ret.put(key, jsonObject.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Keeps each value exactly as opt returns it, so numbers, booleans, nested JSONObject or
     * JSONArray instances and JSONObject.NULL pass through unconverted.
     */
    private static HashMap<String, Object> jsonToObjectMap(String jsonStr) {
        HashMap<String, Object> ret = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                ret.put(key, jsonObject.opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A JSONException, from parsing or from getString on one element, stops the loop and returns
     * what was collected. An error at index 2 of five elements leaves two entries.
     */
    private static ArrayList<String> jsonToList(String jsonStr) {
        ArrayList<String> ret = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                ret.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Same pattern with getInt. Its result supplies the notification ids in
     * deleteLocalNotification.
     */
    private static ArrayList<Integer> jsonToIntegerList(String jsonStr) {
        ArrayList<Integer> ret = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                ret.add(jsonArray.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The array is sized before the loop, so if getString throws partway, the later slots stay
     * null instead of the result getting shorter. With length 3 and a failure at index 1, the
     * result is {first, null, null}.
     */
    private static String[] jsonToArray(String jsonStr) {
        String[] ret = null;
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            int len = jsonArray.length();
            ret = new String[len];
            for (int i = 0; i < len; i++) {
                ret[i] = jsonArray.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // ret is still null only when building the JSONArray itself failed. Returning an empty
        // array spares showAgreement a null.
        if (ret == null) {
            ret = new String[0];
        }
        return ret;
    }
}
