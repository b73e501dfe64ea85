// Stands in for Play Games Services v2's com.google.android.gms.games.GameStatsClient (recordEvent,
// requestEventsUpload). Recorded events wait in a queue until an upload moves them to `uploaded`.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.ArrayList;
import java.util.List;

public class GameStatsClient {
    private final List<PlayerGameEvent> pending = new ArrayList<>();
    /** Every event uploaded so far, oldest first. */
    public final List<PlayerGameEvent> uploaded = new ArrayList<>();

    public synchronized void recordEvent(PlayerGameEvent event) {
        pending.add(event);
    }

    public synchronized void requestEventsUpload() {
        for (PlayerGameEvent event : pending) {
            Log.i("GameStatsClient", "upload " + event);
        }
        uploaded.addAll(pending);
        pending.clear();
    }
}
