package com.taltator.airisdk.core.model;

/**
 * Body of a legacy token migration: the old uid and token.
 */
public class TokenMigrateReq {
    private long UID2;
    private String Token2;

    public void setUID2(long uid2) {
        UID2 = uid2;
    }

    public void setToken2(String token2) {
        Token2 = token2;
    }
}
