package com.taltator.airisdk.core.plugins.third;

import android.app.Activity;

import com.taltator.airisdk.core.net.CallBack;

import java.util.HashMap;

/**
 * A login plugin: init keeps the activity and the login result callback, login starts its login.
 */
public interface IThirdComponent {
    void init(Activity activity, CallBack<HashMap<String, Object>> callBack);

    void login();
}
