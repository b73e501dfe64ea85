package com.taltator.airisdk.core.model;

import java.io.Serializable;

/**
 * The current versions of the agreements from the server settings (APP_CONFIG.AGREEMENT_VERSION).
 */
public class AgreementVersion implements Serializable {
    public int USER_AGREEMENT;
    public int CREDIT_INVESTIGATION;
}
