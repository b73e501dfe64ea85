package com.taltator.airisdk.core.utils;

import java.util.regex.Pattern;

/**
 * Format checks of user and game input.
 */
public class CheckUtils {
    /** Upper-case letter/digit groups joined by '-', at least two, e.g. "JP-GAME". */
    private static final Pattern PID = Pattern.compile("^[A-Z0-9]+(-[A-Z0-9]+)+$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean checkPID(String pid) {
        return PID.matcher(pid).matches();
    }

    public static boolean checkEmail(String email) {
        return EMAIL.matcher(email).matches();
    }
}
