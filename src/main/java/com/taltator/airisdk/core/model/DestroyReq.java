package com.taltator.airisdk.core.model;

/**
 * Body of the account deletion request: the game's notify URLs and its extra data.
 */
public class DestroyReq {
    private String AfterDestroyURL;
    private String AfterRestoreURL;
    private String ExtraData;

    public void setAfterDestroyURL(String afterDestroyURL) {
        AfterDestroyURL = afterDestroyURL;
    }

    public void setAfterRestoreURL(String afterRestoreURL) {
        AfterRestoreURL = afterRestoreURL;
    }

    public void setExtraData(String extraData) {
        ExtraData = extraData;
    }
}
