package com.taltator.airisdk.core.config;

import com.taltator.airisdk.core.model.GTCaptchaEntity;

/**
 * Data of the running session that is not persisted: the last captcha result, which login
 * requests attach.
 */
public class SdkData {
    private static final SdkData INSTANCE = new SdkData();
    private GTCaptchaEntity gtCaptchaEntity;

    public static SdkData getInstance() {
        return INSTANCE;
    }

    public GTCaptchaEntity getGTCaptchaEntity() {
        return gtCaptchaEntity;
    }
}
