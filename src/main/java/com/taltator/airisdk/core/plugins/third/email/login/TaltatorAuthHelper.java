package com.taltator.airisdk.core.plugins.third.email.login;

import com.taltator.airisdk.core.fragment.AbsFragment;
import com.taltator.airisdk.core.fragment.LoginEmailFragment;
import com.taltator.airisdk.core.fragment.LoginLinkEmailFragment;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.plugins.third.BaseThirdAuthHelp;
import com.taltator.airisdk.core.plugins.third.ThirdAuthBean;

/**
 * Email credentials: the email screen verifies the code with the auth server and hands over the
 * account's ThirdAuthBean. The link screen hands over null once the email is linked (or skipped).
 */
public class TaltatorAuthHelper extends BaseThirdAuthHelp {
    @Override
    public void auth(AbsFragment screen, CallBack<ThirdAuthBean> callBack) {
        if (screen instanceof LoginLinkEmailFragment) {
            ((LoginLinkEmailFragment) screen).setAuthCallBack(callBack);
        } else {
            ((LoginEmailFragment) screen).setAuthCallBack(callBack);
        }
    }
}
