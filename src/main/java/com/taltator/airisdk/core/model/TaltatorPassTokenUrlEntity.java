package com.taltator.airisdk.core.model;

/**
 * Reply holding a signed pass login URL.
 */
public class TaltatorPassTokenUrlEntity {
    private String LoginURL;

    public String getLoginURL() {
        return LoginURL;
    }
}
