package com.taltator.airisdk.core.fragment;

import com.taltator.airisdk.core.R;

/**
 * The user centre laid out for portrait games; same behaviour as UserCenterFragment.
 */
public class UserCenterPortraitFragment extends UserCenterFragment {

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_user_center_portrait;
    }
}
