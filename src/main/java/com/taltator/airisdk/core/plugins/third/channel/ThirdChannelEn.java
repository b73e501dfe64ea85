package com.taltator.airisdk.core.plugins.third.channel;

import android.app.Activity;

import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.plugins.third.BaseThirdAuthHelp;
import com.taltator.airisdk.core.plugins.third.BaseThirdChannel;

import java.util.HashMap;

/**
 * The default region's login flow: the base flow without agreement gates.
 */
public class ThirdChannelEn extends BaseThirdChannel {

    public ThirdChannelEn(Activity activity, BaseThirdAuthHelp authHelp, CallBack<HashMap<String, Object>> callBack) {
        super(activity, authHelp, callBack);
    }
}
