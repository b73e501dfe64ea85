package com.taltator.airisdk.core.utils;

import android.app.Activity;

import java.io.File;

/**
 * The blurred game background cached in the cache dir behind the SDK screens.
 */
public class GameBlurBgManager {
    /** The cached file's name in the cache dir. */
    private static final String FILE_NAME = "game_blur_bg.png";

    /**
     * Deletes the cached blurred background, if any.
     */
    public static void deleteBitmap(Activity activity) {
        File file = new File(activity.getCacheDir(), FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
    }
}
