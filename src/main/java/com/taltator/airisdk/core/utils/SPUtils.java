/*
 * Reads and writes typed values in one private SharedPreferences file, opened on each call from
 * the Application held by GameApplication, so it works only once that Application is set. Getters
 * return "", 0, 0L or false for absent keys, and every write is applied asynchronously.
 */
package com.taltator.airisdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltator.airisdk.core.config.GameApplication;

/**
 * The SDK's SharedPreferences ("airisdk_sp") in GameApplication's Application.
 */
public class SPUtils {
    private static final SPUtils INSTANCE = new SPUtils();

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up per call rather than cached, so the singleton needs no Context when it is built.
     */
    private SharedPreferences sp() {
        return GameApplication.getApplication().getSharedPreferences("airisdk_sp", Context.MODE_PRIVATE);
    }

    /** The stored string, "" when none. */
    public String getString(String key) {
        return sp().getString(key, "");
    }

    public long getLong(String key) {
        return sp().getLong(key, 0L);
    }

    public int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public void put(String key, String value) {
        // apply returns before the disk write, but the next read in this process already sees the
        // new value.
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
