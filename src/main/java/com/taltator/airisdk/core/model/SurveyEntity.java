package com.taltator.airisdk.core.model;

/**
 * Reply holding the survey page URL.
 */
public class SurveyEntity {
    private String WjUrl;

    public String getWjUrl() {
        return WjUrl;
    }
}
