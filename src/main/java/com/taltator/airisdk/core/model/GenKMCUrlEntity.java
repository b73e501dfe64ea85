package com.taltator.airisdk.core.model;

/**
 * Reply holding the URL of the KMC page.
 */
public class GenKMCUrlEntity {
    private String Url;

    public String getUrl() {
        return Url;
    }
}
