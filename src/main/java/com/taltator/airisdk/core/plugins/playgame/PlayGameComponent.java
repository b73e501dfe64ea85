/*
 * Entry point for Play Games achievements and stats that reports achievement outcomes as SDK
 * result maps. Each achievement method asks ToUnityResult for a result map for that action and
 * delegates to AchievementHelper with a callback built around that map. buildCallback fills in
 * R_CODE and R_MSG and dispatches the map through SdkCallBackManager. Stats events go straight to
 * GameStatsHelper and produce no callback.
 */
package com.taltator.airisdk.core.plugins.playgame;

import android.app.Activity;

import com.taltator.airisdk.core.model.SdkCallBackManager;
import com.taltator.airisdk.core.utils.ToUnityResult;

import java.util.HashMap;
import java.util.Map;

public class PlayGameComponent {
    private static PlayGameComponent mPlayGameComponent;

    /**
     * Lazy singleton with no locking; the class holds no other state.
     */
    public static PlayGameComponent getInstance() {
        if (mPlayGameComponent == null) {
            mPlayGameComponent = new PlayGameComponent();
        }
        return mPlayGameComponent;
    }

    private PlayGameComponent() {
    }

    /**
     * 立即解锁成就
     *
     * @param achievementId 成就id
     */
    public void unlockAchievement(Activity activity, String achievementId) {
        AchievementHelper.unlockImmediate(activity, achievementId
                , buildCallback(ToUnityResult.buildAchievementUnlockResult(achievementId)));
    }

    /**
     * 给成就增加 numSteps 步
     *
     * @param achievementId 成就id
     * @param numSteps      增加步数
     */
    public void incrementAchievement(Activity activity, String achievementId, int numSteps) {
        AchievementHelper.incrementImmediate(activity, achievementId, numSteps
                , buildCallback(ToUnityResult.buildAchievementIncrementResult(achievementId)));
    }

    /**
     * 设置成就到达 numSteps 步
     *
     * @param achievementId 成就id
     * @param numSteps      设置步数
     */
    public void setAchievementSteps(Activity activity, String achievementId, int numSteps) {
        AchievementHelper.setStepsImmediate(activity, achievementId, numSteps
                , buildCallback(ToUnityResult.buildAchievementSetStepsResult(achievementId)));
    }

    /**
     * 显示成就
     *
     * @param achievementId 成就id
     */
    public void revealAchievement(Activity activity, String achievementId) {
        AchievementHelper.revealImmediate(activity, achievementId
                , buildCallback(ToUnityResult.buildAchievementRevealResult(achievementId)));
    }

    /**
     * 上报自定义事件
     *
     * @param eventName  事件名称
     * @param properties 扩展内容
     */
    public void recordGameStatsEvent(Activity activity, String eventName, Map<String, Object> properties) {
        GameStatsHelper.recordEvent(activity, eventName, properties);
    }

    /**
     * 构造统一的返回结果
     *
     * @param mapResult 返回给调用方的数据
     * @return 自定义的callback返回值
     */
    private AchievementCallback buildCallback(final HashMap<String, Object> mapResult) {
        // The callback writes into the map it captured. Each public method builds a fresh map, so
        // separate requests do not share result fields.
        return new AchievementCallback() {
            @Override
            public void onSuccess() {
                // Success is reported as R_CODE 0 with R_MSG "success".
                mapResult.put("R_CODE", 0);
                mapResult.put("R_MSG", "success");
                SdkCallBackManager.getCallBack(mapResult).onCallBack(mapResult);
            }

            @Override
            public void onFail(int code, String msg) {
                // 将Play Games状态码映射为SDK错误码
                int returnCode = 101606;
                // Fixed table: status 26561 gives 101607, status 4 gives 101608, and any other
                // code, including -1 when no ApiException was present, gives 101606.
                if (code == 26561) {
                    returnCode = 101607;
                } else if (code == 4) {
                    returnCode = 101608;
                }
                mapResult.put("R_CODE", returnCode);
                // R_MSG carries the exception text from AchievementHelper, which may be an empty
                // string.
                mapResult.put("R_MSG", msg);
                SdkCallBackManager.getCallBack(mapResult).onCallBack(mapResult);
            }
        };
    }
}
