package com.taltator.airisdk.core.model;

/**
 * Body of a login with a web token from the recovery or migration pages.
 */
public class WebTokenLoginReq {
    private String Token;

    public void setToken(String token) {
        Token = token;
    }
}
