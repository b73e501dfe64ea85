/*
 * Supplies guest credentials to a login channel. When a guest is recorded, it is returned at once
 * with no request. Otherwise user/login with the device id creates an account, which saveGuest
 * records so that later calls reuse it. The progress view is shown only around that request and is
 * dismissed on both outcomes.
 */
package com.taltator.airisdk.core.plugins.third;

import com.taltator.airisdk.core.base.BaseUserService;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.fragment.AbsFragment;
import com.taltator.airisdk.core.model.LoginEntity;
import com.taltator.airisdk.core.model.LoginQuickItem;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.net.LoginCallBack;
import com.taltator.airisdk.core.net.NetResponseMod;
import com.taltator.airisdk.core.net.ResponseMod;
import com.taltator.airisdk.core.utils.DeviceUtils;
import com.taltator.airisdk.core.utils.TipUtil;

/**
 * Guest credentials: this device's guest account (uid as third_uid, session token as
 * third_token), reused when recorded, otherwise created on the server from the device id and
 * recorded.
 */
public class GuestAuthHelp extends BaseThirdAuthHelp {
    @Override
    public void auth(AbsFragment screen, CallBack<ThirdAuthBean> callBack) {
        // The recorded guest's name is passed as third_user.
        LoginQuickItem guest = UserConfig.getGuest();
        if (guest != null) {
            callBack.onSuccess(new ResponseMod<>(0, "success", new ThirdAuthBean(guest.uid, guest.token, guest.name)));
            return;
        }
        TipUtil.getInstance().showProgressView();
        // The device id goes in the openId position with platform 0, and webToken is empty, so
        // this is the plain user/login call.
        new BaseUserService().userLogin("", 0, DeviceUtils.getDeviceId(), "", "", "", 0, new LoginCallBack<LoginEntity>() {
            @Override
            public void onSuccess(NetResponseMod<LoginEntity> mod) {
                TipUtil.getInstance().dismissProgressView();
                LoginEntity.UserInfoBean info = mod.data.getUserInfo();
                // The guest is recorded before the callback runs, so a login started from the
                // callback already finds it.
                UserConfig.saveGuest(info.getID(), info.getToken());
                // No name comes back for a new guest, so its ID is passed as third_user too.
                callBack.onSuccess(new ResponseMod<>(0, mod.msg, new ThirdAuthBean(info.getID(), info.getToken(), info.getID())));
            }

            @Override
            public void onFail(NetResponseMod<LoginEntity> mod) {
                TipUtil.getInstance().dismissProgressView();
                // The server's code and message are passed on without credentials.
                callBack.onFail(new ResponseMod<>(mod.code, mod.msg, null));
            }
        });
    }
}
