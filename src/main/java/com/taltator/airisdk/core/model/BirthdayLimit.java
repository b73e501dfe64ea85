package com.taltator.airisdk.core.model;

/**
 * Reply of setting the birthday when the age implies a monthly purchase limit that the user must
 * confirm first.
 */
public class BirthdayLimit {
    private int Age;
    private int Limit;

    public int getAge() {
        return Age;
    }

    public int getLimit() {
        return Limit;
    }
}
