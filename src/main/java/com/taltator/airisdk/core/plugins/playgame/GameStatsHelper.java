/*
 * Records a custom Play Games event with typed properties and asks for it to be uploaded at once.
 * recordEvent builds a PlayerGameEvent from the name and converts each map entry through
 * addProperty. It then records the event and requests an upload on a client for the given
 * Activity. Any Exception along the way is caught and logged, so the caller gets no result or
 * error.
 */
package com.taltator.airisdk.core.plugins.playgame;

import android.app.Activity;

import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.taltator.airisdk.core.utils.LogUtil;

import java.util.Map;

/**
 * 对于GooglePlay GameStats上报等功能的封装
 */
public class GameStatsHelper {

    public static void recordEvent(Activity activity, String eventName, Map<String, Object> properties) {
        LogUtil.d("GameStats:recordEvent:start:eventName=" + eventName + ":properties=" + properties);
        try {
            PlayerGameEvent.Builder eventBuilder = new PlayerGameEvent.Builder(eventName);
            // A null map records the event with no properties.
            if (properties != null) {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    addProperty(eventBuilder, entry.getKey(), entry.getValue());
                }
            }
            GameStatsClient client = getGameStatsClient(activity);
            client.recordEvent(eventBuilder.build());
            // An upload is requested after every single event; this code does no batching.
            client.requestEventsUpload();
            LogUtil.d("GameStats:recordEvent:requested:eventName=" + eventName);
        } catch (Exception e) {
            LogUtil.e("GameStats:recordEvent:fail:eventName=" + eventName + ":" + e);
        }
    }

    /**
     * Chooses the builder overload by runtime type. For example, Integer 5 becomes long 5, Float
     * 1.5f becomes double 1.5, and Byte or any other non-null object becomes its String.valueOf
     * text. Entries with null values are skipped.
     */
    private static void addProperty(PlayerGameEvent.Builder builder, String key, Object value) {
        if (value instanceof Boolean) {
            builder.addProperty(key, (boolean) value);
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short) {
            builder.addProperty(key, ((Number) value).longValue());
        } else if (value instanceof Double || value instanceof Float) {
            builder.addProperty(key, ((Number) value).doubleValue());
        } else if (value != null) {
            builder.addProperty(key, String.valueOf(value));
        }
    }

    private static GameStatsClient getGameStatsClient(Activity activity) {
        return PlayGames.getGameStatsClient(activity);
    }

}
