/*
 * Write-only request body for UserServiceApi.getSurvey: callers fill it through the setters, and
 * with no getters its values are read only when the object is serialized.
 */
package com.taltator.airisdk.core.model;

/**
 * Body of the survey request.
 */
public class SurveyReq {
    private String Type;
    private String Activity;
    private String GameId;
    private String GameNotifyURL;
    private String ExtraData;

    public void setType(String type) {
        Type = type;
    }

    public void setActivity(String activity) {
        Activity = activity;
    }

    public void setGameId(String gameId) {
        GameId = gameId;
    }

    public void setGameNotifyURL(String gameNotifyURL) {
        GameNotifyURL = gameNotifyURL;
    }

    public void setExtraData(String extraData) {
        ExtraData = extraData;
    }
}
