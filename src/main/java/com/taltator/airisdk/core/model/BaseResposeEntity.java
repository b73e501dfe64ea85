package com.taltator.airisdk.core.model;

/**
 * The server's reply envelope: Code 200 means OK, any other Code is an SDK error code.
 */
public class BaseResposeEntity<T> {
    public int Code;
    public T Data;
    public String Msg;
}
