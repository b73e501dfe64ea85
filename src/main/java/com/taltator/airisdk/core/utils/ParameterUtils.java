package com.taltator.airisdk.core.utils;

import com.taltator.airisdk.core.model.SdkCallBackManager;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Logging and null checks of the parameters the game passes to the SDK entry points.
 */
public class ParameterUtils {

    public static void printParameter(String method, Object... params) {
        LogUtil.d("AiriSDK " + method + ": " + Arrays.deepToString(params));
    }

    /**
     * True when any parameter is null.
     */
    public static boolean hasNull(Object... params) {
        if (params == null) {
            return true;
        }
        for (Object param : params) {
            if (param == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like hasNull; on a null it reports result with R_CODE 100600 to the game.
     */
    public static boolean hasNullCallback(HashMap<String, Object> result, Object... params) {
        if (!hasNull(params)) {
            return false;
        }
        result.put("R_CODE", 100600);
        result.put("R_MSG", "There is a problem with the parameters");
        SdkCallBackManager.getCallBack(result).onCallBack(result);
        return true;
    }
}
