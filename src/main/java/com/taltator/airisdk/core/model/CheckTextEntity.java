package com.taltator.airisdk.core.model;

/**
 * Result of the server's text check: whether the text is safe and the text with banned words masked.
 */
public class CheckTextEntity {
    private boolean Safe;
    private String RawInput;
    private String FilteredText;

    public boolean isSafe() {
        return Safe;
    }

    public String getRawInput() {
        return RawInput;
    }

    public String getFilteredText() {
        return FilteredText;
    }
}
