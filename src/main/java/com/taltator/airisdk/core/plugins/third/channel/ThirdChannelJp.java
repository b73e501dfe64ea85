package com.taltator.airisdk.core.plugins.third.channel;

import android.app.Activity;

import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.plugins.third.BaseThirdAuthHelp;
import com.taltator.airisdk.core.plugins.third.BaseThirdChannel;

import java.util.HashMap;

/**
 * The JP region's login flow: the base flow plus login with a migration code.
 */
public class ThirdChannelJp extends BaseThirdChannel {
    /** Request platform of a migration-code login (user/login Type "transcode"). */
    private static final int PLATFORM_TRANSCODE = 103;

    public ThirdChannelJp(Activity activity, BaseThirdAuthHelp authHelp, CallBack<HashMap<String, Object>> callBack) {
        super(activity, authHelp, callBack);
    }

    /**
     * Logs in to the account that issued the migration code.
     *
     * @param uid   the account's uid
     * @param token its migration code (TransCode)
     */
    public void transcodeLogin(String uid, String token) {
        accountLogin("", PLATFORM_TRANSCODE, uid, token, "");
    }
}
