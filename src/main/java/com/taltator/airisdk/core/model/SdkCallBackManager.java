package com.taltator.airisdk.core.model;

import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.utils.LogUtil;

import java.util.HashMap;

/**
 * Holds the game's callback, which receives every result map (METHOD, R_CODE, R_MSG ...).
 */
public class SdkCallBackManager {
    private static TaltaTorSDK.SdkCallBack sCallBack;

    public static void setCallBack(TaltaTorSDK.SdkCallBack callBack) {
        sCallBack = callBack;
    }

    /**
     * The game's callback; before the game sets one, a callback that only logs the result.
     */
    public static TaltaTorSDK.SdkCallBack getCallBack(HashMap<String, Object> result) {
        LogUtil.d("AiriSDK result: " + result);
        if (sCallBack != null) {
            return sCallBack;
        }
        return new TaltaTorSDK.SdkCallBack() {
            @Override
            public void onCallBack(HashMap<String, Object> paramsMap) {
                LogUtil.e("AiriSDK no callback set, result dropped: " + paramsMap);
            }
        };
    }
}
