package com.taltator.airisdk.core.plugins.callback;

/**
 * Receives one string result, e.g. a device id or the web login token of a page ("" when closed).
 */
public interface ResaultCallback {
    void onResault(String resault);
}
