package com.taltator.airisdk.core.plugins.third;

import android.app.Activity;

/**
 * A customer-service plugin (help centre with FAQs and chat).
 */
public interface ICustomerServiceComponent {
    void init(Activity activity);

    void setFcmPushToken(String token);

    void showAiHelpFAQs(Activity activity, String traceId);
}
