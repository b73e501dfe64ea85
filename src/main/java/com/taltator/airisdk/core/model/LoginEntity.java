package com.taltator.airisdk.core.model;

/**
 * Reply of a login: the session of the account.
 */
public class LoginEntity {
    private UserInfoBean UserInfo;

    public UserInfoBean getUserInfo() {
        return UserInfo;
    }

    /**
     * The uid, its session token and its migration code.
     */
    public static class UserInfoBean {
        private String ID;
        private String Token;
        private String TransCode;

        public String getID() {
            return ID;
        }

        public String getToken() {
            return Token;
        }

        public String getTransCode() {
            return TransCode;
        }
    }
}
