/*
 * Reports device retention: checkKeep truncates both the current time and the first-init time to
 * local midnight with startOfDay, turns the gap into a whole day count, and on a count of 1 or 6
 * sends the matching analytics event, guarded by a persisted flag. No init recorded (0) or no
 * analytics component means nothing happens.
 */
package com.taltator.airisdk.core.config;

import com.taltator.airisdk.core.plugins.PluginManage;
import com.taltator.airisdk.core.plugins.analytics.IAnalyticsComponent;
import com.taltator.airisdk.core.utils.SPUtils;

import java.util.Calendar;

/**
 * Device retention: a login on the 2nd or 7th calendar day after the device's first init is
 * reported once each to analytics.
 */
public class DeviceKeep {
    private static final String KEY_2D = "keep_2d_reported";
    private static final String KEY_7D = "keep_7d_reported";

    public static void checkKeep(String uid) {
        long firstInit = SdkConfig.getFirstInitTime();
        IAnalyticsComponent analytics = PluginManage.loadAnalyticsComponent();
        if (firstInit == 0 || analytics == null) {
            return;
        }
        // Rounding absorbs 23- or 25-hour daylight-saving days: 23 h / 24 h ≈ 0.96 rounds to 1.
        // First init at 23:50 and login at 00:10 next day also counts as 1.
        long days = Math.round((startOfDay(System.currentTimeMillis()) - startOfDay(firstInit)) / 86400000.0);
        SPUtils sp = SPUtils.getInstance();
        if (days == 1 && !sp.getBoolean(KEY_2D)) {
            // The flag is stored before the event, so later logins on the same day skip it.
            sp.put(KEY_2D, true);
            analytics.retention_2d(uid);
        } else if (days == 6 && !sp.getBoolean(KEY_7D)) {
            sp.put(KEY_7D, true);
            analytics.retention_7d(uid);
        }
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
