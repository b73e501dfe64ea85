package com.taltator.airisdk.core.model;

/**
 * A solved captcha as the captcha screen returns it (JSON); sent along with a code request.
 */
public class CaptchaEntity {
    private String captcha_id;
    private String lot_number;
    private String pass_token;
    private String gen_time;
    private String captcha_output;
}
