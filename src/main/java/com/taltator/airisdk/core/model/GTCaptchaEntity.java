/*
 * Holds the five values of a solved captcha. The fields are private, with no setters or
 * constructor, so they can only be filled reflectively by names matching these snake_case fields,
 * and are read through getters.
 */
package com.taltator.airisdk.core.model;

/**
 * A solved behaviour captcha, attached to the next login request.
 */
public class GTCaptchaEntity {
    private String captcha_id;
    private String lot_number;
    private String pass_token;
    private String gen_time;
    private String captcha_output;

    public String getCaptcha_id() {
        return captcha_id;
    }

    public String getLot_number() {
        return lot_number;
    }

    public String getPass_token() {
        return pass_token;
    }

    public String getGen_time() {
        return gen_time;
    }

    public String getCaptcha_output() {
        return captcha_output;
    }
}
