package com.taltator.airisdk.core.model;

/**
 * Body of the request for a signed pass login URL.
 */
public class TaltatorPassTokenReq {
    private String URL;
    private String AuthPID;

    public void setURL(String url) {
        URL = url;
    }

    public void setAuthPID(String authPID) {
        AuthPID = authPID;
    }
}
