/*
 * Email login as a login plugin. init stores the activity and result callback on the single
 * instance, and login must follow it. login builds the email screen, picks the region's channel
 * from SdkConfig, hooks the screen to that channel through emailLogin, and then shows it in
 * LoginActivity. Login results go from the channel to the callback that init stored.
 */
package com.taltator.airisdk.core.plugins.third.email;

import android.app.Activity;

import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.fragment.LoginActivity;
import com.taltator.airisdk.core.fragment.LoginEmailFragment;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.plugins.third.BaseThirdChannel;
import com.taltator.airisdk.core.plugins.third.IThirdComponent;
import com.taltator.airisdk.core.plugins.third.channel.ThirdChannelEn;
import com.taltator.airisdk.core.plugins.third.channel.ThirdChannelJp;
import com.taltator.airisdk.core.plugins.third.channel.ThirdChannelKr;
import com.taltator.airisdk.core.plugins.third.channel.ThirdChannelMn;
import com.taltator.airisdk.core.plugins.third.channel.ThirdChannelTw;
import com.taltator.airisdk.core.plugins.third.email.login.TaltatorAuthHelper;

import java.util.HashMap;

/**
 * Email login as a login plugin: login() opens the email login screen, whose account logs in
 * through the region's channel and reports to the callback given to init.
 */
public class TaltatorComponent implements IThirdComponent {
    /**
     * Lazy and unsynchronized; init and login share state only through this one instance.
     */
    private static TaltatorComponent instance;
    private Activity activity;
    private CallBack<HashMap<String, Object>> callBack;

    private TaltatorComponent() {
    }

    public static TaltatorComponent getInstance() {
        if (instance == null) {
            instance = new TaltatorComponent();
        }
        return instance;
    }

    @Override
    public void init(Activity activity, CallBack<HashMap<String, Object>> callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    @Override
    public void login() {
        LoginEmailFragment screen = new LoginEmailFragment();
        TaltatorAuthHelper helper = new TaltatorAuthHelper();
        // The region checks run in order and the first match wins, with Kr first; when no flag is
        // set, the En channel is used.
        BaseThirdChannel channel = SdkConfig.isKrChannel() ? new ThirdChannelKr(activity, helper, callBack)
                : SdkConfig.isJpChannel() ? new ThirdChannelJp(activity, helper, callBack)
                : SdkConfig.isTwChannel() ? new ThirdChannelTw(activity, helper, callBack)
                : SdkConfig.isMnChannel() ? new ThirdChannelMn(activity, helper, callBack)
                : new ThirdChannelEn(activity, helper, callBack);
        // The screen is hooked to the channel before it is shown.
        channel.emailLogin(screen);
        // The same flag is set before showing login screens as the channel sets in offerEmailLink
        // and resultCancelLogin.
        LoginActivity.isDestroyCallBcak = true;
        LoginActivity.showFragment(activity, screen);
    }
}
