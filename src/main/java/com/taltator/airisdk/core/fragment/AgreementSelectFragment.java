/*
 * Collects the user's consent to whichever agreements are still pending for the current login.
 * initView decides which rows are pending, and item registers each pending box. After every
 * change, update recomputes the select-all box and the confirm button from the pending list.
 * Confirming records the agreement version and, when the age row was shown, the age confirmation
 * for the uid read at start, then reports a right click; declining reports a left click. The
 * agreement links open read-only copies on top of this screen.
 */
package com.taltator.airisdk.core.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.model.AgreementVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Several pending agreements at once: a check box each (updated user agreement, updated credit
 * agreement, the age-14 confirmation), links to read them, "agree to all", and a confirm button
 * enabled once every box is checked.
 */
public class AgreementSelectFragment extends AgreementBaseFragment {

    /**
     * Holds the boxes of shown rows only; hidden rows never enter it, so they cannot hold back the
     * confirm button.
     */
    private final List<CheckBox> pending = new ArrayList<>();
    private CheckBox cbAll;
    private View btnConfirm;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_agreement_select;
    }

    @Override
    protected void initView(View view) {
        AgreementVersion version = (AgreementVersion) getArguments().getSerializable("agreement_version");
        String loginUid = UserConfig.getCurrentUser().loginUid;
        // The age row is pending only when the app config asks for the check and this uid has not
        // confirmed yet; the uid is read once here and reused at confirm.
        boolean ageCheck = SdkConfig.getAppConfig().AGREEMENT_USER_AGE_CHECK && !SdkConfig.getKR14Checked(loginUid);
        // initView runs again whenever the view is rebuilt, for example when returning from the
        // back stack, while the fragment and this list stay, so the old boxes are dropped first.
        pending.clear();
        cbAll = view.findViewById(R.id.cb_agreement_all);
        btnConfirm = view.findViewById(R.id.btn_agreement_confirm);

        CheckBox cbUser = view.findViewById(R.id.cb_agreement_user);
        cbUser.setText(agreementTitle("user_agreement"));
        item(view.findViewById(R.id.ll_agreement_user), cbUser, SdkConfig.isUserAgreementUpdate(version));
        CheckBox cbCredit = view.findViewById(R.id.cb_agreement_credit);
        cbCredit.setText(agreementTitle("credit_investigation"));
        item(view.findViewById(R.id.ll_agreement_credit), cbCredit, SdkConfig.isCreditAgreementUpdate(version));
        item(view.findViewById(R.id.ll_agreement_age), view.findViewById(R.id.cb_agreement_age), ageCheck);
        view.findViewById(R.id.tv_agreement_user_view).setOnClickListener(v -> openAgreement("user_agreement"));
        view.findViewById(R.id.tv_agreement_credit_view).setOnClickListener(v -> openAgreement("credit_investigation"));

        cbAll.setOnClickListener(v -> {
            // Each box change re-syncs cbAll, so its new state is read first.
            boolean checked = cbAll.isChecked();
            // Trace with two pending boxes, both unchecked, when the user checks cbAll: checked is
            // true; the first box turns on and update sets cbAll false because the second is still
            // off; the second turns on and update sets cbAll true again.
            for (CheckBox checkBox : pending) {
                checkBox.setChecked(checked);
            }
        });
        view.findViewById(R.id.btn_agreement_decline).setOnClickListener(v -> onLRClickCallBack.onLeftClick(this));
        btnConfirm.setOnClickListener(v -> {
            SdkConfig.setAgreementAccepted(version);
            if (ageCheck) {
                SdkConfig.setKR14Checked(loginUid);
            }
            onLRClickCallBack.onRightClick(this);
        });
        // Sets the starting state; with no pending rows the loop in update leaves all true, so
        // select-all is checked and confirm is enabled at once.
        update();
    }

    /**
     * Shows the row only for a pending item and keeps the buttons in step with its box.
     */
    private void item(View row, CheckBox checkBox, boolean isPending) {
        row.setVisibility(isPending ? View.VISIBLE : View.GONE);
        if (isPending) {
            pending.add(checkBox);
            // Each change of a pending box, whether by the user or by cbAll, recomputes both
            // buttons.
            checkBox.setOnCheckedChangeListener((button, checked) -> update());
        }
    }

    private void update() {
        // Starts true and ANDs in each box, so any unchecked box makes it false.
        boolean all = true;
        for (CheckBox checkBox : pending) {
            all &= checkBox.isChecked();
        }
        // setChecked does not fire cbAll's click listener, so the boxes are not touched from here.
        cbAll.setChecked(all);
        btnConfirm.setEnabled(all);
    }

    private void openAgreement(String type) {
        AgreementViewFragment fragment = new AgreementViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("agreement_type", type);
        // Opened only to read: it gets no buttons and no version, so nothing is recorded from
        // there; it is added on top, so back returns here.
        bundle.putBoolean("AGREEMENT_BTN_ENABLE", false);
        fragment.setArguments(bundle);
        FragmentOperateManager.getInstance().addFragment(fragment);
    }
}
