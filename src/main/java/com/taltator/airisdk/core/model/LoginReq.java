package com.taltator.airisdk.core.model;

/**
 * Body of login, link and unlink: the account type and its third-party credentials.
 */
public class LoginReq {
    private String Type;
    private String OpenID;
    private String Token;
    private String UserName;
    private String Secret;

    public void setType(String type) {
        Type = type;
    }

    public void setOpenID(String openID) {
        OpenID = openID;
    }

    public void setToken(String token) {
        Token = token;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setSecret(String secret) {
        Secret = secret;
    }
}
