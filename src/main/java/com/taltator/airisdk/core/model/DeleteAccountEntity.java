package com.taltator.airisdk.core.model;

/**
 * Reply of an account deletion request: when the account will be deleted.
 */
public class DeleteAccountEntity {
    private long DestroyAt;
}
