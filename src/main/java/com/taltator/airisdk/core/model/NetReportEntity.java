package com.taltator.airisdk.core.model;

/**
 * Reply of a network report: the id the server filed it under.
 */
public class NetReportEntity {
    private String ID;

    public String getID() {
        return ID;
    }
}
