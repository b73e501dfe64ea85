package com.taltator.airisdk.core.model;

import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the game's callback, which receives every result map (METHOD, R_CODE, R_MSG ...).
 */
public class SdkCallBackManager {
    private static TaltaTorSDK.SdkCallBack sCallBack;
    /** Results reported before the game set its callback (e.g. a tap that started the game). */
    private static final List<HashMap<String, Object>> PENDING = new ArrayList<>();

    public static void setCallBack(TaltaTorSDK.SdkCallBack callBack) {
        sCallBack = callBack;
        if (callBack != null) {
            for (HashMap<String, Object> result : PENDING) {
                callBack.onCallBack(result);
            }
            PENDING.clear();
        }
    }

    /**
     * The game's callback; before the game sets one, a callback that keeps the result until it does.
     */
    public static TaltaTorSDK.SdkCallBack getCallBack(HashMap<String, Object> result) {
        LogUtil.d("AiriSDK result: " + result);
        if (sCallBack != null) {
            return sCallBack;
        }
        return new TaltaTorSDK.SdkCallBack() {
            @Override
            public void onCallBack(HashMap<String, Object> paramsMap) {
                LogUtil.d("AiriSDK no callback set yet, result kept: " + paramsMap);
                PENDING.add(paramsMap);
            }
        };
    }
}
