package com.taltator.airisdk.core.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.taltator.airisdk.core.plugins.core.CoreComponent;

import java.util.UUID;

/**
 * The SDK's device id (a UUID kept in SPUtils) and emulator detection.
 */
public class DeviceUtils {
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * Creates the device id on first use, then continues init on the same thread.
     */
    public static void initDeviceId(Activity activity, CoreComponent.OnProcessCallback callback) {
        if (TextUtils.isEmpty(getDeviceId())) {
            SPUtils.getInstance().put(KEY_DEVICE_ID, UUID.randomUUID().toString());
        }
        callback.onProcessNext("1");
    }

    /** The device id; "" before initDeviceId. */
    public static String getDeviceId() {
        return SPUtils.getInstance().getString(KEY_DEVICE_ID);
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk_gphone")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
