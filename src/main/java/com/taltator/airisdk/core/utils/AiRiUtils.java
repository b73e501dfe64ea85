package com.taltator.airisdk.core.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.model.BirthdayLimit;
import com.taltator.airisdk.core.model.UserDetailEntity;

import java.util.List;

/**
 * Account helpers: platform ids ↔ the server's key types, and the birthday limit notice.
 */
public class AiRiUtils {

    /**
     * The server's type name of a login platform ("" for an unknown one).
     */
    public static String transPlatform(int platform) {
        switch (platform) {
            case 0:
                return "device";
            case 1:
                return "facebook";
            case 2:
                return "twitter";
            case 3:
                return "google";
            case 4:
                return "taltator";
            case 5:
                return "amazon";
            case 6:
                return "apple";
            case 7:
                return "steam";
            case 101:
                return "apple_hk";
            case 102:
                return "apple_jp";
            case 103:
                return "transcode";
            case 104:
                return "pgs";
            default:
                return "";
        }
    }

    /**
     * platform when the account's keys hold its type, else 0 (also for the guest platform 0).
     */
    public static int transPlatformWithDetail(int platform, List<UserDetailEntity.KeysBean> keys) {
        if (platform == 0 || keys == null) {
            return 0;
        }
        String type = transPlatform(platform);
        for (UserDetailEntity.KeysBean key : keys) {
            if (key != null && TextUtils.equals(type, key.getType())) {
                return platform;
            }
        }
        return 0;
    }

    /**
     * The notice of the monthly purchase limit for a birth year: the one just entered (stored
     * false) or the one already registered (stored true); in the SDK language.
     */
    public static String getNetBirthdayTwiceTip(Activity activity, boolean stored, BirthdayLimit limit, String year) {
        AppUtils.setAppLanguage(activity);
        String monthly = limit.getLimit() > 0 ? activity.getString(R.string.birthday_limit_monthly, limit.getLimit())
                : activity.getString(R.string.birthday_limit_none);
        String tip = activity.getString(stored ? R.string.birthday_limit_tip_stored : R.string.birthday_limit_tip_confirm,
                year, limit.getAge(), monthly);
        AppUtils.setCPLanguage(activity);
        return tip;
    }
}
