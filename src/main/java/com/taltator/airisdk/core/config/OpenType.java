package com.taltator.airisdk.core.config;

/**
 * Where a web page opens: the in-app web view or the external browser.
 */
public enum OpenType {
    WEBVIEW(0),
    BROWSER(1);

    private final int value;

    OpenType(int value) {
        this.value = value;
    }

    /**
     * The type for Unity's int; null for an unknown value (the page then opens in the web view).
     */
    public static OpenType fromValue(int value) {
        for (OpenType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
