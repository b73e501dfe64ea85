package com.taltator.airisdk.core.model;

/**
 * Whether the server places the device in the European Union.
 */
public class EuropeanUnionEntity {
    private boolean EuropeUnion;

    public boolean isEuropeUnion() {
        return EuropeUnion;
    }
}
