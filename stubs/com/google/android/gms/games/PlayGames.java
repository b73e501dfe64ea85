// Stands in for Play Games Services v2's com.google.android.gms.games.PlayGames (the three client
// getters the SDK calls). The clients keep their state in memory for the life of the process.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private static final GamesSignInClient SIGN_IN = new GamesSignInClient();
    private static final AchievementsClient ACHIEVEMENTS = new AchievementsClient();
    private static final GameStatsClient GAME_STATS = new GameStatsClient();

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return SIGN_IN;
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return ACHIEVEMENTS;
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        return GAME_STATS;
    }
}
