package com.taltator.airisdk.core.model;

/**
 * Reply of a legacy token migration: the new uid and token.
 */
public class TokenMigrateEntity {
    private String UID4;
    private String Token4;

    public String getUID4() {
        return UID4;
    }

    public String getToken4() {
        return Token4;
    }
}
