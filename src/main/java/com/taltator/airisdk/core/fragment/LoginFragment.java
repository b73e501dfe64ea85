package com.taltator.airisdk.core.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.airisdk.core.R;

/**
 * Base of the login screens: binds the title bar (view_login_title: back, close, logo or title,
 * divider) and the arguments. Back goes to the previous screen; close closes the login host and
 * reports the cancelled login.
 */
public abstract class LoginFragment extends AbsFragment {
    protected ImageView ivBack, ivClose, ivTitle;
    protected View lineTitle;
    protected TextView tvTitle;
    protected Bundle bundleArguments;

    @Override
    protected void initView(View view) {
        super.initView(view);
        ivBack = view.findViewById(R.id.iv_back);
        ivClose = view.findViewById(R.id.iv_close);
        lineTitle = view.findViewById(R.id.line_title);
        ivTitle = view.findViewById(R.id.iv_title);
        tvTitle = view.findViewById(R.id.tv_title);
        bundleArguments = getArguments();
        // Back is offered when there is a screen to go back to.
        ivBack.setVisibility(getFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
                // A login screen in a BackgroundAct reports too; LoginActivity.finish already did.
                LoginActivity.reportCancel(mActivity);
            }
        });
    }
}
