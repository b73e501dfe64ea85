/*
 * Wraps the Play Games AchievementsClient so that each achievement action runs as an asynchronous
 * Task and reports back through one AchievementCallback. Every public method gets a client for the
 * given Activity and issues the request. When the request completes, it passes the Task to
 * notifyResult, which turns it into onSuccess or into onFail with a status code and message. Only
 * task success counts; Boolean task results are not read.
 */
package com.taltator.airisdk.core.plugins.playgame;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.taltator.airisdk.core.utils.LogUtil;

/**
 * 对于GooglePlay成就相关功能的封装
 */
public class AchievementHelper {

    /**
     * 立即解锁成就
     *
     * @param achievementId 成就id
     */
    public static void unlockImmediate(Activity activity, String achievementId, AchievementCallback callBack) {
        // The callback runs when the task completes, not during this call. callBack must be
        // non-null because notifyResult invokes it without a check.
        getAchievementsClient(activity).unlockImmediate(achievementId)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        notifyResult(task, callBack);
                    }
                });
    }

    /**
     * 给成就增加 numSteps 步
     *
     * @param achievementId 成就id
     * @param numSteps      增加步数
     */
    public static void incrementImmediate(Activity activity, String achievementId, int numSteps, AchievementCallback callBack) {
        // numSteps is added to the current progress. The Boolean result of the task is ignored,
        // and only success or failure reaches the callback.
        getAchievementsClient(activity).incrementImmediate(achievementId, numSteps)
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        notifyResult(task, callBack);
                    }
                });
    }

    /**
     * 设置成就到达 numSteps 步
     *
     * @param achievementId 成就id
     * @param numSteps      设置步数
     */
    public static void setStepsImmediate(Activity activity, String achievementId, int numSteps, AchievementCallback callBack) {
        // Sets progress to numSteps instead of adding to it; as with increment, the Boolean result
        // is not read.
        getAchievementsClient(activity).setStepsImmediate(achievementId, numSteps)
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        notifyResult(task, callBack);
                    }
                });
    }

    /**
     * 显示成就
     *
     * @param achievementId 成就id
     */
    public static void revealImmediate(Activity activity, String achievementId, AchievementCallback callBack) {
        getAchievementsClient(activity).revealImmediate(achievementId)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        notifyResult(task, callBack);
                    }
                });
    }

    /**
     * A client is fetched on each call rather than cached, so it is bound to whatever Activity the
     * caller passes in.
     */
    private static AchievementsClient getAchievementsClient(Activity activity) {
        return PlayGames.getAchievementsClient(activity);
    }

    private static void notifyResult(Task<?> task, AchievementCallback callback) {
        if (task.isSuccessful()) {
            LogUtil.d("Achievement:success");
            callback.onSuccess();
        } else {
            // Defaults of an empty message and code -1 survive when the task failed with no
            // exception, and the code also stays -1 for any exception that is not an ApiException.
            String errMsg = "";
            int code = -1;
            Exception e = task.getException();
            if (e != null) {
                // Joins the message and toString. For example, an Exception with message "m" gives
                // "m" followed by "java.lang.Exception: m".
                errMsg = e.getMessage() + e.toString();
            }
            if (e instanceof ApiException) {
                // Only an ApiException carries a Play Games status code, and PlayGameComponent
                // maps that code to SDK error codes.
                code = ((ApiException) e).getStatusCode();
                LogUtil.e("Achievement:fail:statusCode:" + code + ":" + errMsg);
            } else {
                LogUtil.e("Achievement:fail:" + errMsg);
            }
            callback.onFail(code, errMsg);
        }
    }

}
