package com.taltator.airisdk.core.plugins.third;

import com.taltator.airisdk.core.fragment.AbsFragment;
import com.taltator.airisdk.core.net.CallBack;

/**
 * The credential step of a login method: it gives the channel the account credentials
 * (ThirdAuthBean) to log in with.
 */
public abstract class BaseThirdAuthHelp {
    /**
     * @param screen the login screen that collects the credentials, null for methods without one
     */
    public abstract void auth(AbsFragment screen, CallBack<ThirdAuthBean> callBack);
}
