package com.taltator.airisdk.core.plugins.third;

/**
 * Credentials of a third-party account (the email account's uid/token/address), as the auth server
 * gives them and as link/login requests send them.
 */
public class ThirdAuthBean {
    public String third_uid;
    public String third_token;
    public String third_user;
    public String twitter_authSecret;

    public ThirdAuthBean(String third_uid, String third_token, String third_user) {
        this.third_uid = third_uid;
        this.third_token = third_token;
        this.third_user = third_user;
    }
}
