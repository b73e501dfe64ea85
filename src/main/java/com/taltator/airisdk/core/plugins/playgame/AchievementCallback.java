/*
 * Reports an achievement request's outcome: success, or a status code and message.
 */
package com.taltator.airisdk.core.plugins.playgame;

public interface AchievementCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
