/*
 * Holds one immutable link for the share popup; toString prints it.
 */
package com.taltator.airisdk.core.plugins.share;

/**
 * A web page link to share.
 */
public class ShareUrl extends BaseShareContent {
    private final String url;

    public ShareUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ShareUrl{url=" + url + "}";
    }
}
