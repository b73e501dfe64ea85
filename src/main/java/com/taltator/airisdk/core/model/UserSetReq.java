package com.taltator.airisdk.core.model;

/**
 * Body of setting a user value (Key "Birthday" or "Nickname"); Confirmed accepts a purchase limit.
 */
public class UserSetReq {
    private String Key;
    private String Value;
    private boolean Confirmed;

    public void setKey(String key) {
        Key = key;
    }

    public void setValue(String value) {
        Value = value;
    }

    public void setConfirmed(boolean confirmed) {
        Confirmed = confirmed;
    }
}
