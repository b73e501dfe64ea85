/*
 * Account management screen. initView binds the views, copies the current user's login uid and
 * token, and wires each button to one server action. It then fills the account lines from
 * UserConfig through showAccount and asks the server for the account details through loadDetail.
 * Each action shows the progress view, calls BaseUserService or AuthService, and dismisses the
 * view on reply. Failures go through failed(), and results that carry a map go to the game through
 * report(). Both deletion and recovery reload the details, which switches the screen between the
 * action panel and the recovery panel.
 */
package com.taltator.airisdk.core.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.base.BaseUserService;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.model.DeleteAccountEntity;
import com.taltator.airisdk.core.model.DeviceListEntity;
import com.taltator.airisdk.core.model.SdkCallBackManager;
import com.taltator.airisdk.core.model.UserDetailEntity;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.net.LoginCallBack;
import com.taltator.airisdk.core.net.NetResponseMod;
import com.taltator.airisdk.core.net.ResponseMod;
import com.taltator.airisdk.core.plugins.PluginManage;
import com.taltator.airisdk.core.plugins.analytics.IAnalyticsComponent;
import com.taltator.airisdk.core.plugins.core.CoreComponent;
import com.taltator.airisdk.core.plugins.third.ThirdAuthBean;
import com.taltator.airisdk.core.plugins.third.email.auth.AuthService;
import com.taltator.airisdk.core.utils.AiRiUtils;
import com.taltator.airisdk.core.utils.CheckUtils;
import com.taltator.airisdk.core.utils.TipUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The user centre: the logged-in account (uid, name, linked email) and what the server serves for
 * it: email link and unlink, migration code, nickname, devices, deletion and its recovery, switching
 * account. Link, unlink, migration code, deletion and recovery results go to the game.
 */
public class UserCenterFragment extends AbsFragment {
    /** Email accounts (AiRiUtils.transPlatform(4) = "taltator"). */
    private static final int PLATFORM_EMAIL = 4;

    private TextView tvUid, tvName, tvEmail, tvMigrationCode, tvDeleted;
    /**
     * llAccount and llDeleted are the two panels that loadDetail swaps between; llLink is the
     * email and code form toggled by btnLinkEmail.
     */
    private View llAccount, llDeleted, llLink, llNickname, btnLinkEmail, btnUnlinkEmail;
    private LinearLayout llDevices;
    private EditText etEmail, etCode, etNickname;
    /**
     * One service instance per screen, created in initView.
     */
    private BaseUserService userService;
    /** Kept from opening, so a deleted account can still be restored. */
    private String loginUid, loginToken;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_user_center;
    }

    @Override
    protected void initView(View view) {
        tvUid = view.findViewById(R.id.tv_uc_uid);
        tvName = view.findViewById(R.id.tv_uc_name);
        tvEmail = view.findViewById(R.id.tv_uc_email);
        tvMigrationCode = view.findViewById(R.id.tv_uc_migration_code);
        tvDeleted = view.findViewById(R.id.tv_uc_deleted);
        llAccount = view.findViewById(R.id.ll_uc_account);
        llDeleted = view.findViewById(R.id.ll_uc_deleted);
        llLink = view.findViewById(R.id.ll_uc_link);
        llNickname = view.findViewById(R.id.ll_uc_nickname);
        llDevices = view.findViewById(R.id.ll_uc_devices);
        btnLinkEmail = view.findViewById(R.id.btn_uc_link_email);
        btnUnlinkEmail = view.findViewById(R.id.btn_uc_unlink_email);
        etEmail = view.findViewById(R.id.et_uc_email);
        etCode = view.findViewById(R.id.et_uc_code);
        etNickname = view.findViewById(R.id.et_uc_nickname);
        userService = new BaseUserService();
        UserConfig user = UserConfig.getCurrentUser();
        loginUid = user.loginUid;
        loginToken = user.loginToken;

        view.findViewById(R.id.btn_uc_close).setOnClickListener(v -> finish());
        // The link button only shows or hides the email and code form; the request itself is sent
        // by the confirm button.
        btnLinkEmail.setOnClickListener(v -> llLink.setVisibility(llLink.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        view.findViewById(R.id.btn_uc_send_code).setOnClickListener(v -> sendCode());
        view.findViewById(R.id.btn_uc_link_confirm).setOnClickListener(v -> linkEmail());
        // Unlink and delete both go through confirm(), so their request runs only after the right
        // button of a TipDialog is pressed.
        btnUnlinkEmail.setOnClickListener(v -> confirm(mActivity.getString(R.string.uc_unlink_tip, UserConfig.getCurrentUser().taltator_username), this::unlinkEmail));
        view.findViewById(R.id.btn_uc_migration).setOnClickListener(v -> migrationCode());
        view.findViewById(R.id.btn_uc_nickname).setOnClickListener(v -> setNickname());
        // Devices load only when asked for, not when the screen opens.
        view.findViewById(R.id.btn_uc_devices).setOnClickListener(v -> loadDevices());
        view.findViewById(R.id.btn_uc_delete).setOnClickListener(v -> confirm(mActivity.getString(R.string.uc_delete_tip), this::deleteAccount));
        view.findViewById(R.id.btn_uc_reborn).setOnClickListener(v -> rebornAccount());
        view.findViewById(R.id.btn_uc_switch).setOnClickListener(v -> {
            // CoreComponent starts the switch on the host activity, then this screen closes.
            CoreComponent.getInstance().switchAccount(mActivity);
            finish();
        });
        // The local lines appear at once; loadDetail updates the panels when the server replies.
        showAccount();
        loadDetail();
    }

    /**
     * Fills the account lines from the stored user (the services refresh it after link/unlink).
     */
    private void showAccount() {
        UserConfig user = UserConfig.getCurrentUser();
        // An account counts as linked when it has a stored email user name; that decides whether
        // link or unlink is shown.
        boolean linked = !TextUtils.isEmpty(user.taltator_username);
        tvUid.setText(mActivity.getString(R.string.uc_uid, user.loginUid));
        // Guests see a fixed guest label instead of taltatorPassName.
        tvName.setText(mActivity.getString(R.string.uc_name, user.isGuestUser() ? mActivity.getString(R.string.uc_guest) : user.taltatorPassName));
        tvEmail.setText(mActivity.getString(R.string.uc_email, linked ? user.taltator_username : mActivity.getString(R.string.uc_email_none)));
        btnLinkEmail.setVisibility(linked ? View.GONE : View.VISIBLE);
        // Refreshing after link or unlink also collapses the email form.
        llLink.setVisibility(View.GONE);
        btnUnlinkEmail.setVisibility(linked ? View.VISIBLE : View.GONE);
        // Nickname editing is offered only when the user has a taltatorPassID.
        llNickname.setVisibility(TextUtils.isEmpty(user.taltatorPassID) ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks the server for the account: a pending deletion shows the recovery, otherwise the actions.
     */
    private void loadDetail() {
        // Uses the uid and token saved at opening. A failure only shows the error and leaves the
        // panels as showAccount set them.
        userService.userDetail(loginUid, loginToken, new LoginCallBack<UserDetailEntity>() {
            @Override
            public void onSuccess(NetResponseMod<UserDetailEntity> mod) {
                UserDetailEntity detail = mod.data;
                long destroyAt = 0;
                // Both the account's own deletion and its taltator deletion are checked. A
                // deletion is pending when its DestroyAt lies after the server's current time, and
                // the latest pending one is kept. For example, with destroy 1700, taltator 1900
                // and server time 1800, the result is 1900; if both are at or before the server
                // time, it stays 0.
                for (UserDetailEntity.DestroyBean destroy : new UserDetailEntity.DestroyBean[]{detail.getDestroy(), detail.getTaltatorDestroy()}) {
                    if (destroy != null && destroy.getDestroyAt() > detail.getServerNowAt()) {
                        destroyAt = Math.max(destroyAt, destroy.getDestroyAt());
                    }
                }
                // 0 means no pending deletion, so the action panel shows and the recovery panel is
                // hidden.
                llAccount.setVisibility(destroyAt > 0 ? View.GONE : View.VISIBLE);
                llDeleted.setVisibility(destroyAt > 0 ? View.VISIBLE : View.GONE);
                // The text is filled in even when its panel is hidden; with 0 it formats the epoch
                // start.
                tvDeleted.setText(mActivity.getString(R.string.uc_deleted, formatTime(destroyAt)));
                etNickname.setText(detail.getUserInfo().getNickname());
            }

            @Override
            public void onFail(NetResponseMod<UserDetailEntity> mod) {
                TipUtil.getInstance().showError(mod.code, mod.msg);
            }
        });
    }

    private void sendCode() {
        String email = etEmail.getText().toString().trim();
        // The email is checked by CheckUtils before any request, so bad input shows only a toast
        // and no progress view.
        if (!CheckUtils.checkEmail(email)) {
            TipUtil.getInstance().showToast(mActivity.getString(R.string.input_correct_email));
            return;
        }
        TipUtil.getInstance().showProgressView();
        AuthService.getInstance().requestCaptcha(email, null, new CallBack<HashMap<String, Object>>() {
            @Override
            public void onSuccess(ResponseMod<HashMap<String, Object>> mod) {
                TipUtil.getInstance().dismissProgressView();
                TipUtil.getInstance().showToast(mActivity.getString(R.string.send_verification_code_success));
            }

            @Override
            public void onFail(ResponseMod<HashMap<String, Object>> mod) {
                TipUtil.getInstance().dismissProgressView();
                TipUtil.getInstance().showError(mod.code, mod.msg);
            }
        });
    }

    /**
     * Email code → third account → link; the OnLinkNotify map goes to the game either way.
     */
    private void linkEmail() {
        String email = etEmail.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (!CheckUtils.checkEmail(email)) {
            TipUtil.getInstance().showToast(mActivity.getString(R.string.input_correct_email));
            return;
        }
        // The code must be exactly 6 characters after trimming; its content is not checked here.
        if (code.length() != 6) {
            TipUtil.getInstance().showToast(mActivity.getString(R.string.input_correct_code));
            return;
        }
        TipUtil.getInstance().showProgressView();
        // A successful code check yields a ThirdAuthBean, which is then linked to the current
        // account as platform 4.
        AuthService.getInstance().authorize(10001, email, code, new LoginCallBack<ThirdAuthBean>() {
            @Override
            public void onSuccess(NetResponseMod<ThirdAuthBean> mod) {
                // The progress view stays up across both requests; the request that ends the chain
                // dismisses it.
                userService.linkUser(PLATFORM_EMAIL, mod.data, new CallBack<HashMap<String, Object>>() {
                    @Override
                    public void onSuccess(ResponseMod<HashMap<String, Object>> linkMod) {
                        TipUtil.getInstance().dismissProgressView();
                        // The account lines are refreshed before the result goes to the game.
                        showAccount();
                        report(linkMod.data);
                        // Analytics is optional; without a component, the bind event is not sent.
                        IAnalyticsComponent analyticsComponent = PluginManage.loadAnalyticsComponent();
                        if (analyticsComponent != null) {
                            analyticsComponent.ysdk_account_bind(AiRiUtils.transPlatform(PLATFORM_EMAIL));
                        }
                    }

                    @Override
                    public void onFail(ResponseMod<HashMap<String, Object>> linkMod) {
                        failed(linkMod.code, linkMod.msg, linkMod.data);
                    }
                });
            }

            @Override
            public void onFail(NetResponseMod<ThirdAuthBean> mod) {
                // An auth failure passes no map, so the game is not told when the code step fails,
                // while a failed link does pass its map.
                failed(mod.code, mod.msg, null);
            }
        });
    }

    private void unlinkEmail() {
        UserConfig user = UserConfig.getCurrentUser();
        TipUtil.getInstance().showProgressView();
        // The unlink request is built from the stored pass ID and email user name, with an empty
        // middle field.
        userService.unlinkUser(PLATFORM_EMAIL, new ThirdAuthBean(user.taltatorPassID, "", user.taltator_username), new CallBack<HashMap<String, Object>>() {
            @Override
            public void onSuccess(ResponseMod<HashMap<String, Object>> mod) {
                TipUtil.getInstance().dismissProgressView();
                showAccount();
                report(mod.data);
            }

            @Override
            public void onFail(ResponseMod<HashMap<String, Object>> mod) {
                failed(mod.code, mod.msg, mod.data);
            }
        });
    }

    private void migrationCode() {
        TipUtil.getInstance().showProgressView();
        userService.transcodeRequest(new CallBack<HashMap<String, Object>>() {
            @Override
            public void onSuccess(ResponseMod<HashMap<String, Object>> mod) {
                TipUtil.getInstance().dismissProgressView();
                // The code is read from the MIGRATION_CODE entry of the result map; a missing
                // entry shows as "null" through String.valueOf.
                tvMigrationCode.setText(mActivity.getString(R.string.uc_migration_code, String.valueOf(mod.data.get("MIGRATION_CODE"))));
                tvMigrationCode.setVisibility(View.VISIBLE);
                // The game also receives the full result map, migration code included.
                report(mod.data);
            }

            @Override
            public void onFail(ResponseMod<HashMap<String, Object>> mod) {
                failed(mod.code, mod.msg, mod.data);
            }
        });
    }

    private void setNickname() {
        String nickname = etNickname.getText().toString().trim();
        // Blank or whitespace-only names are rejected before any request is sent.
        if (TextUtils.isEmpty(nickname)) {
            TipUtil.getInstance().showToast(mActivity.getString(R.string.uc_nickname_empty));
            return;
        }
        TipUtil.getInstance().showProgressView();
        userService.setTaltatorNickname(nickname, new CallBack<HashMap<String, Object>>() {
            @Override
            public void onSuccess(ResponseMod<HashMap<String, Object>> mod) {
                TipUtil.getInstance().dismissProgressView();
                TipUtil.getInstance().showToast(mActivity.getString(R.string.uc_nickname_saved));
            }

            @Override
            public void onFail(ResponseMod<HashMap<String, Object>> mod) {
                // Nickname, device and auth failures pass no map, so only the error is shown.
                failed(mod.code, mod.msg, null);
            }
        });
    }

    private void loadDevices() {
        TipUtil.getInstance().showProgressView();
        userService.getDeviceList(new LoginCallBack<DeviceListEntity>() {
            @Override
            public void onSuccess(NetResponseMod<DeviceListEntity> mod) {
                TipUtil.getInstance().dismissProgressView();
                // The list is rebuilt from scratch on each load, so repeated taps do not duplicate
                // rows.
                llDevices.removeAllViews();
                for (DeviceListEntity.DeviceBean device : mod.data.getList()) {
                    addDevice(device);
                }
            }

            @Override
            public void onFail(NetResponseMod<DeviceListEntity> mod) {
                failed(mod.code, mod.msg, null);
            }
        });
    }

    private void addDevice(DeviceListEntity.DeviceBean device) {
        View row = LayoutInflater.from(mActivity).inflate(R.layout.item_user_center_device, llDevices, false);
        ((TextView) row.findViewById(R.id.tv_uc_device)).setText(mActivity.getString(R.string.uc_device_item, device.getModel(), formatTime(device.getLastLoginAt())));
        // Each row captures its own device and view, so a successful removal drops exactly that
        // row without reloading the list.
        row.findViewById(R.id.btn_uc_device_remove).setOnClickListener(v -> {
            TipUtil.getInstance().showProgressView();
            // Removal sends both the list entry ID and the device ID.
            userService.removeDevice(device.getID(), device.getDeviceID(), new LoginCallBack<Object>() {
                @Override
                public void onSuccess(NetResponseMod<Object> mod) {
                    TipUtil.getInstance().dismissProgressView();
                    llDevices.removeView(row);
                }

                @Override
                public void onFail(NetResponseMod<Object> mod) {
                    failed(mod.code, mod.msg, null);
                }
            });
        });
        llDevices.addView(row);
    }

    /**
     * The notify URLs and extra data were stored by openUserCenter; the server keeps the account
     * restorable until DestroyAt, so the screen switches to the recovery.
     */
    private void deleteAccount() {
        TipUtil.getInstance().showProgressView();
        // No confirmation happens here; the delete button reaches this method only through
        // confirm().
        userService.deleteAccount(new LoginCallBack<DeleteAccountEntity>() {
            @Override
            public void onSuccess(NetResponseMod<DeleteAccountEntity> mod) {
                TipUtil.getInstance().dismissProgressView();
                // This request reports resultMap rather than data, unlike the HashMap-based calls;
                // the reload then shows the recovery panel.
                report(mod.resultMap);
                loadDetail();
            }

            @Override
            public void onFail(NetResponseMod<DeleteAccountEntity> mod) {
                failed(mod.code, mod.msg, mod.resultMap);
            }
        });
    }

    private void rebornAccount() {
        TipUtil.getInstance().showProgressView();
        userService.rebornAccount(loginUid, loginToken, new CallBack<HashMap<String, Object>>() {
            @Override
            public void onSuccess(ResponseMod<HashMap<String, Object>> mod) {
                TipUtil.getInstance().dismissProgressView();
                report(mod.data);
                // Reloading switches back to the action panel once the server no longer reports a
                // pending DestroyAt.
                loadDetail();
            }

            @Override
            public void onFail(ResponseMod<HashMap<String, Object>> mod) {
                failed(mod.code, mod.msg, mod.data);
            }
        });
    }

    private void confirm(String text, Runnable onConfirm) {
        // setClose(false) leaves only the two buttons: cancel just dismisses, and confirm
        // dismisses and then runs the action.
        new TipDialog.Builder(mActivity).setClose(false)
                .setText(text)
                .setOnLeftClickListener(mActivity.getString(R.string.cancel), new TipDialog.OnLeftClickCallBack() {
                    @Override
                    public void onLeftClick(TipDialog dialog) {
                        dialog.cancel();
                    }
                })
                .setOnRightClickListener(mActivity.getString(R.string.confirm), new TipDialog.OnRightClickCallBack() {
                    @Override
                    public void onRightClick(TipDialog dialog) {
                        dialog.cancel();
                        // The dialog is closed before the action starts its request.
                        onConfirm.run();
                    }
                })
                .build()
                .show();
    }

    /**
     * Shows the error and, when the service built a result map, hands it to the game.
     */
    private void failed(int code, String msg, HashMap<String, Object> resultMap) {
        // The progress view is dismissed here for every failing request, including the second step
        // of linking.
        TipUtil.getInstance().dismissProgressView();
        TipUtil.getInstance().showError(code, msg);
        if (resultMap != null) {
            report(resultMap);
        }
    }

    /**
     * The same map both selects the callback and is its payload.
     */
    private static void report(HashMap<String, Object> resultMap) {
        SdkCallBackManager.getCallBack(resultMap).onCallBack(resultMap);
    }

    /** Server times are unix seconds. */
    private static String formatTime(long seconds) {
        // Seconds are scaled to milliseconds for Date and shown in the default date-time style of
        // the device locale; for example, 1700000000 becomes 1700000000000 ms.
        return DateFormat.getDateTimeInstance().format(new Date(seconds * 1000));
    }
}
