package com.taltator.airisdk.core.net;

/**
 * code 0 means success; msg is the text shown or reported; data is the payload, if any.
 */
public class ResponseMod<T> {
    public int code;
    public String msg;
    public T data;

    public ResponseMod(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
