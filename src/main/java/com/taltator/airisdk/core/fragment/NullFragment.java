package com.taltator.airisdk.core.fragment;

/**
 * Holder of the callback that draws a dialog once a BackgroundAct host is up.
 */
public class NullFragment {

    public interface DialogFragmentCallback {
        void onShowDialogFragment(BackgroundAct activity);
    }
}
