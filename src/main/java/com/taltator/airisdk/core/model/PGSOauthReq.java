package com.taltator.airisdk.core.model;

/**
 * Body of the Play Games auth code exchange.
 */
public class PGSOauthReq {
    private String Code;

    public void setCode(String code) {
        Code = code;
    }
}
