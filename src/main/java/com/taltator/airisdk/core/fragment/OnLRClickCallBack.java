package com.taltator.airisdk.core.fragment;

/**
 * The two buttons of a choice screen: left = decline, right = accept.
 */
public interface OnLRClickCallBack {
    void onLeftClick(AbsFragment fragment);

    void onRightClick(AbsFragment fragment);
}
