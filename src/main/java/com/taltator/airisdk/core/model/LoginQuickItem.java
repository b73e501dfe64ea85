package com.taltator.airisdk.core.model;

/**
 * One saved account of the quick-login list.
 */
public class LoginQuickItem {
    public int platform;
    public String uid;
    public String name;
    public String token;
}
