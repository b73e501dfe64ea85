/*
 * Guest-first login screen on top of the shared login title bar. It shows the logo in place of the
 * text title. One button starts this device's guest login through CoreComponent; the other
 * replaces this screen with the email login screen.
 */
package com.taltator.airisdk.core.fragment;

import android.view.View;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.plugins.core.CoreComponent;

/**
 * Login screen with guest first: play as this device's guest, or go to the email login.
 */
public class LoginGuestFragment extends LoginFragment {

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_login_guest;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The logo takes the place of the divider and text title that the base class bound;
        // LoginQuickFragment sets the opposite visibilities.
        lineTitle.setVisibility(View.GONE);
        ivTitle.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        view.findViewById(R.id.btn_guest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreComponent.getInstance().guestLoginPrepare(mActivity);
            }
        });
        view.findViewById(R.id.btn_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentOperateManager.getInstance().replaceFragmentLogin(new LoginEmailFragment());
            }
        });
    }
}
