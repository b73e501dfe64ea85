package com.taltator.airisdk.core.fragment;

import com.taltator.airisdk.core.R;

/**
 * The network test screen in portrait: the same screen with a portrait layout.
 */
public class NetCheckPortraitFragment extends NetCheckFragment {
    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_net_check_portrait;
    }
}
