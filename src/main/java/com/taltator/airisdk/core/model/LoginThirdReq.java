package com.taltator.airisdk.core.model;

/**
 * Body of the login request: the LoginReq fields (copied by JSON name) plus the account check flag
 * and the captcha data.
 */
public class LoginThirdReq {
    private String Type;
    private String OpenID;
    private String Token;
    private String UserName;
    private String Secret;
    private int CheckAccount;
    private GeetestReq.GeetestDTO Geetest;

    public void setCheckAccount(int checkAccount) {
        CheckAccount = checkAccount;
    }

    public void setGeetest(GeetestReq.GeetestDTO geetest) {
        Geetest = geetest;
    }
}
