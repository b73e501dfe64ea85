/*
 * Regional login channel that adds agreement and age-check screens to the BaseThirdChannel login
 * and pay flow. showAgreement decides whether an agreement screen must come before login
 * continues. loginBindFail asks the user whether to go on after a bind failure. beforePay puts a
 * minors shop agreement in front of a purchase unless it is exempt. Each screen resumes the base
 * flow only on its confirming button, through OnProcessCallback.onProcessNext or the pay CallBack.
 * The cancelling buttons instead return to the quick login screen or report a cancel result.
 */
package com.taltator.airisdk.core.plugins.third.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.fragment.AbsFragment;
import com.taltator.airisdk.core.fragment.AgreementBaseFragment;
import com.taltator.airisdk.core.fragment.AgreementSelectFragment;
import com.taltator.airisdk.core.fragment.AgreementViewFragment;
import com.taltator.airisdk.core.fragment.BackgroundAct;
import com.taltator.airisdk.core.fragment.FragmentOperateManager;
import com.taltator.airisdk.core.fragment.LoginQuickFragment;
import com.taltator.airisdk.core.fragment.OnLRClickCallBack;
import com.taltator.airisdk.core.fragment.TipDialog;
import com.taltator.airisdk.core.model.AgreementVersion;
import com.taltator.airisdk.core.model.SdkCallBackManager;
import com.taltator.airisdk.core.net.CallBack;
import com.taltator.airisdk.core.plugins.third.BaseThirdAuthHelp;
import com.taltator.airisdk.core.plugins.third.BaseThirdChannel;
import com.taltator.airisdk.core.utils.TipUtil;
import com.taltator.airisdk.core.utils.ToUnityResult;

import java.util.HashMap;

public class ThirdChannelKr extends BaseThirdChannel {

    /**
     * The full constructor passes the auth helper and result callback to the base class; the other
     * constructor passes only the activity.
     */
    public ThirdChannelKr(Activity activity, BaseThirdAuthHelp authHelp, CallBack<HashMap<String, Object>> callBack) {
        super(activity, authHelp, callBack);
    }

    public ThirdChannelKr(Activity activity) {
        super(activity);
    }


    @Override
    protected void showAgreement(AgreementVersion agreementVersion, final OnProcessCallback callback) {
        // ageCheckPending is true when the app enables the age check and no KR14 check is recorded
        // for the current login uid.
        boolean ageCheckPending = SdkConfig.getAppConfig().AGREEMENT_USER_AGE_CHECK && !SdkConfig.getKR14Checked(UserConfig.getCurrentUser().loginUid);
        // Any of three triggers shows a screen: a newer user agreement, a newer credit agreement,
        // or a pending age check. With none of them, login continues at once.
        if (SdkConfig.isUserAgreementUpdate(agreementVersion) || SdkConfig.isCreditAgreementUpdate(agreementVersion) || ageCheckPending) {
            AgreementBaseFragment absFragment = null;
            Bundle bundle = new Bundle();
            // A single-document view is used only when exactly one agreement changed and no age
            // check is due. For example, a user-agreement update alone opens the user_agreement
            // view. Both updates together, or any pending age check, go to the selection screen.
            if (SdkConfig.isUserAgreementUpdate(agreementVersion) && !SdkConfig.isCreditAgreementUpdate(agreementVersion) && !ageCheckPending) {
                absFragment = new AgreementViewFragment();
                bundle.putBoolean("AGREEMENT_BTN_ENABLE", true);
                bundle.putString("agreement_type", "user_agreement");
                absFragment.setArguments(bundle);
            } else if (SdkConfig.isCreditAgreementUpdate(agreementVersion) && !SdkConfig.isUserAgreementUpdate(agreementVersion) && !ageCheckPending) {
                absFragment = new AgreementViewFragment();
                bundle.putBoolean("AGREEMENT_BTN_ENABLE", true);
                bundle.putString("agreement_type", "credit_investigation");
                absFragment.setArguments(bundle);
            } else {
                absFragment = new AgreementSelectFragment();
            }
            // Put into the shared bundle on every branch. The select fragment gets only
            // agreement_version, while the view fragments also get the button flag and agreement
            // type.
            bundle.putSerializable("agreement_version", agreementVersion);
            absFragment.setArguments(bundle);
            absFragment.setOnLRClickCallBack(new OnLRClickCallBack() {
                @Override
                public void onLeftClick(AbsFragment fragment) {
                    // Declining returns to the quick login screen instead of continuing the login.
                    FragmentOperateManager.getInstance().replaceFragment(new LoginQuickFragment());
                }

                @Override
                public void onRightClick(AbsFragment fragment) {
                    // Accepting resumes the base login flow.
                    callback.onProcessNext();
                }
            });

            FragmentOperateManager.getInstance().replaceFragment(absFragment);
        } else {
            callback.onProcessNext();
        }

    }

    @Override
    protected void loginBindFail(final OnProcessCallback callback) {

        // A dialog that cannot be closed without a choice. Cancel ends the login with a cancel
        // result. Confirm shows a progress view and continues the flow with that view still
        // showing.
        new TipDialog.Builder(activity).setClose(false)
                .setText(activity.getString(R.string.text_new_guest))
                .setOnLeftClickListener(activity.getString(R.string.cancel), new TipDialog.OnLeftClickCallBack() {
                    @Override
                    public void onLeftClick(TipDialog dialog) {
                        dialog.cancel();
                        resultCancelLogin();
                    }
                })
                .setOnRightClickListener(activity.getString(R.string.confirm), new TipDialog.OnRightClickCallBack() {
                    @Override
                    public void onRightClick(TipDialog dialog) {
                        dialog.cancel();
                        TipUtil.getInstance().showProgressView();
                        callback.onProcessNext();
                    }
                })
                .build()
                .show();

    }

    @Override
    public void beforePay(final String extraData, final CallBack<HashMap<String, Object>> callBack) {
        String pid = SdkConfig.getSdkPid();
        // The minors shop agreement is skipped when the under-age agreement is already recorded or
        // the pid matches either of two fixed values; otherwise it is shown before the purchase.
        boolean isMajongsoul = !TextUtils.isEmpty(pid) && (TextUtils.equals(pid, "KR-MAJONGSOUL") || TextUtils.equals(pid, "KR-MAJONGSOUL-TEST"));
        boolean aggrement = SdkConfig.getUnderAgeAgrement() || isMajongsoul;
        if (!aggrement) {

            AgreementViewFragment absFragment = new AgreementViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("agreement_type", "minors_shop_agreement");
            bundle.putBoolean("AGREEMENT_BTN_ENABLE", true);
            // extraData goes with the fragment and is echoed in the cancel result, so the caller
            // can match the result to its order.
            bundle.putString("EXTRA_DATA", extraData);
            absFragment.setArguments(bundle);
            absFragment.setOnLRClickCallBack(new OnLRClickCallBack() {
                @Override
                public void onLeftClick(AbsFragment absFragment) {
                    // Declining closes the screen and sends a pay result with code 200340 and its
                    // localized message to the SDK callback. The pay CallBack is not called, so
                    // the purchase does not start.
                    absFragment.onBackPressed();
                    HashMap<String, Object> callBackInfo = ToUnityResult.buildPayResult();
                    callBackInfo.put("R_CODE", 200340);
                    callBackInfo.put("EXTRA_DATA", extraData);
                    callBackInfo.put("R_MSG", TaltaTorSDK.queryErrorMsg(activity, 200340));
                    SdkCallBackManager.getCallBack(callBackInfo).onCallBack(callBackInfo);
                }

                @Override
                public void onRightClick(AbsFragment absFragment) {
                    absFragment.onBackPressed();
                    // Accepting closes the screen and lets the purchase go ahead with a null
                    // result.
                    callBack.onSuccess(null);
                }
            });
            // Shown through BackgroundAct on the given activity, not through the
            // FragmentOperateManager used by the login screens.
            BackgroundAct.showFragment(activity, absFragment);

        } else {
            callBack.onSuccess(null);

        }
    }


}
