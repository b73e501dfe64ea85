package com.taltator.airisdk.core.plugins.third.channel;

import android.app.Activity;

import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.plugins.third.BaseThirdAuthHelp;
import com.taltator.airisdk.core.plugins.third.BaseThirdChannel;

import java.util.HashMap;

/**
 * The MN region's login flow (the base flow; its screens take the MN styling).
 */
public class ThirdChannelMn extends BaseThirdChannel {

    public ThirdChannelMn(Activity activity, BaseThirdAuthHelp authHelp, CallBack<HashMap<String, Object>> callBack) {
        super(activity, authHelp, callBack);
    }
}
