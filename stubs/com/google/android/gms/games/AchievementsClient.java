// Stands in for Play Games Services v2's com.google.android.gms.games.AchievementsClient (the four
// *Immediate calls). Each achievement's state lives in memory; every incremental achievement has
// TOTAL_STEPS steps and unlocks when it reaches them.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    /** Steps at which an incremental achievement unlocks. */
    public static final int TOTAL_STEPS = 10;

    /** One achievement: hidden until revealed or unlocked; steps never exceed TOTAL_STEPS. */
    public static class State {
        public boolean revealed;
        public boolean unlocked;
        public int steps;
    }

    private final Map<String, State> states = new HashMap<>();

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
        State state = getState(achievementId);
        state.revealed = true;
        state.unlocked = true;
        return Tasks.forResult(null);
    }

    /** Adds numSteps; the result tells whether the achievement is unlocked now. */
    public synchronized Task<Boolean> incrementImmediate(String achievementId, int numSteps) {
        State state = getState(achievementId);
        return setSteps(state, state.steps + numSteps);
    }

    /** Raises the steps to numSteps (steps never go down); the result tells whether it is unlocked now. */
    public synchronized Task<Boolean> setStepsImmediate(String achievementId, int numSteps) {
        State state = getState(achievementId);
        return setSteps(state, Math.max(state.steps, numSteps));
    }

    public synchronized Task<Void> revealImmediate(String achievementId) {
        getState(achievementId).revealed = true;
        return Tasks.forResult(null);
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
