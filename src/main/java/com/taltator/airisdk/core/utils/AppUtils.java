package com.taltator.airisdk.core.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Locale;

/**
 * App helpers: the SDK language (the device language if the SDK has it: en, ja, ko, zh; else en)
 * and switching an Activity's resources between it and the game's language; clipboard, installed
 * apps, toast offset.
 */
public class AppUtils {
    /** The game's locale saved by setAppLanguage, restored by setCPLanguage. */
    private static Locale cpLocale;

    /** The device's locale (not changed by setAppLanguage). */
    public static Locale getSysLocal() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /** "en", "ja", "ko" or "zh". */
    public static String getSDKLanguageOnly() {
        String language = getSysLocal().getLanguage();
        if (language.equals(Locale.JAPANESE.getLanguage()) || language.equals(Locale.KOREAN.getLanguage())
                || language.equals(Locale.CHINESE.getLanguage())) {
            return language;
        }
        return Locale.ENGLISH.getLanguage();
    }

    /** The SDK language with its area, as the help desk takes it: "en", "ja", "ko" or "zh-TW". */
    public static String getSDKLanguageAera() {
        String language = getSDKLanguageOnly();
        return language.equals(Locale.CHINESE.getLanguage()) ? "zh-TW" : language;
    }

    private static Locale getSDKLocale() {
        String language = getSDKLanguageOnly();
        return language.equals(Locale.CHINESE.getLanguage()) ? Locale.TAIWAN : new Locale(language);
    }

    /**
     * Switches the activity's resources to the SDK language, saving the game's locale.
     */
    public static void setAppLanguage(Activity activity) {
        cpLocale = activity.getResources().getConfiguration().getLocales().get(0);
        updateLocale(activity, getSDKLocale());
    }

    /**
     * Switches the activity's resources back to the game's locale.
     */
    public static void setCPLanguage(Activity activity) {
        if (cpLocale != null) {
            updateLocale(activity, cpLocale);
        }
    }

    private static void updateLocale(Activity activity, Locale locale) {
        Resources resources = activity.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** 0 when the text is on the clipboard, -1 otherwise. */
    public static int copyToClipboard(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return -1;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("AiriSDK", text));
        return 0;
    }

    public static boolean checkInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The x offset that centres a toast in the area left free by a display cutout (0 without one).
     */
    public static int getToastMargin(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        return cutout != null ? (cutout.getSafeInsetLeft() - cutout.getSafeInsetRight()) / 2 : 0;
    }
}
