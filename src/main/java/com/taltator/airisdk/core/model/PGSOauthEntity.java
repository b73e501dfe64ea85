package com.taltator.airisdk.core.model;

/**
 * Reply of the Play Games auth code exchange: the server's token for the Play Games account.
 */
public class PGSOauthEntity {
    private String PGSLocalToken;

    public String getPGSLocalToken() {
        return PGSLocalToken;
    }
}
