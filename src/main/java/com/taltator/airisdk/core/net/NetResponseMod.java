package com.taltator.airisdk.core.net;

import java.util.HashMap;

/**
 * A ResponseMod that also carries the result map for the game (METHOD, R_CODE, R_MSG ...).
 */
public class NetResponseMod<T> extends ResponseMod<T> {
    public HashMap<String, Object> resultMap;

    public NetResponseMod(int code, String msg, HashMap<String, Object> resultMap, T data) {
        super(code, msg, data);
        this.resultMap = resultMap;
    }
}
