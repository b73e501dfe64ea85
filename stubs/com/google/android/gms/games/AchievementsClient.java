// Stands in for Play Games Services v2's com.google.android.gms.games.AchievementsClient (the four
// *Immediate calls). The demo game's achievements are CATALOGUE; each one's state lives in memory;
// every incremental achievement has TOTAL_STEPS steps and unlocks when it reaches them. Failures
// come as ApiException with the Play Games status code, as the real client gives them.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    /** Steps at which an incremental achievement unlocks. */
    public static final int TOTAL_STEPS = 10;
    /** GamesClientStatusCodes.ACHIEVEMENT_UNKNOWN and ACHIEVEMENT_NOT_INCREMENTAL. */
    public static final int ACHIEVEMENT_UNKNOWN = 26561, ACHIEVEMENT_NOT_INCREMENTAL = 26562;
    /** The demo game's achievements as set up in the Play Console: id → incremental. */
    public static final Map<String, Boolean> CATALOGUE = Map.of(
            "CgkIdemo_first_login", false, "CgkIdemo_secret_room", false, "CgkIdemo_win_10", true);

    /** One achievement: hidden until revealed or unlocked; steps never exceed TOTAL_STEPS. */
    public static class State {
        public boolean revealed;
        public boolean unlocked;
        public int steps;
    }

    private final Map<String, State> states = new HashMap<>();
    private boolean signedOutNext;

    /** The next call finds the player signed out of Play Games (SIGN_IN_REQUIRED). */
    public synchronized void signOutNextForTest() {
        signedOutNext = true;
    }

    /** The state of an achievement (a fresh hidden one if it was never touched). */
    public synchronized State getState(String achievementId) {
        State state = states.get(achievementId);
        if (state == null) {
            state = new State();
            states.put(achievementId, state);
        }
        return state;
    }

    public synchronized Task<Void> unlockImmediate(String achievementId) {
        Task<Void> failed = check(achievementId, false);
        if (failed != null) {
            return failed;
        }
        State state = getState(achievementId);
        state.revealed = true;
        state.unlocked = true;
        return Tasks.forResult(null);
    }

    /** Adds numSteps; the result tells whether the achievement is unlocked now. */
    public synchronized Task<Boolean> incrementImmediate(String achievementId, int numSteps) {
        Task<Boolean> failed = check(achievementId, true);
        if (failed != null) {
            return failed;
        }
        State state = getState(achievementId);
        return setSteps(state, state.steps + numSteps);
    }

    /** Raises the steps to numSteps (steps never go down); the result tells whether it is unlocked now. */
    public synchronized Task<Boolean> setStepsImmediate(String achievementId, int numSteps) {
        Task<Boolean> failed = check(achievementId, true);
        if (failed != null) {
            return failed;
        }
        State state = getState(achievementId);
        return setSteps(state, Math.max(state.steps, numSteps));
    }

    public synchronized Task<Void> revealImmediate(String achievementId) {
        Task<Void> failed = check(achievementId, false);
        if (failed != null) {
            return failed;
        }
        getState(achievementId).revealed = true;
        return Tasks.forResult(null);
    }

    /** The failed task for a signed-out player, an unknown id or steps on a standard one; else null. */
    private <T> Task<T> check(String achievementId, boolean steps) {
        int code = 0;
        if (signedOutNext) {
            signedOutNext = false;
            code = CommonStatusCodes.SIGN_IN_REQUIRED;
        } else if (!CATALOGUE.containsKey(achievementId)) {
            code = ACHIEVEMENT_UNKNOWN;
        } else if (steps && !CATALOGUE.get(achievementId)) {
            code = ACHIEVEMENT_NOT_INCREMENTAL;
        }
        return code == 0 ? null : Tasks.forException(new ApiException(new Status(code)));
    }

    private Task<Boolean> setSteps(State state, int steps) {
        state.steps = Math.min(steps, TOTAL_STEPS);
        if (state.steps == TOTAL_STEPS) {
            state.unlocked = true;
            state.revealed = true;
        }
        return Tasks.forResult(state.unlocked);
    }
}
