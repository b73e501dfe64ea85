package com.taltator.airisdk.core.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every SDK screen: inflates the subclass layout, hands it to initView and closes itself
 * through the host's back stack (or the host itself when there is no back entry).
 */
public abstract class AbsFragment extends Fragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    protected abstract int getContentLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the inflated views; the base does nothing.
     */
    protected void initView(View view) {
    }

    public void onBackPressed() {
        finish();
    }

    /**
     * Pops the host's back stack when it has an entry, otherwise finishes the host.
     */
    public void finish() {
        FragmentManager manager = getFragmentManager();
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (mActivity != null) {
            mActivity.finish();
        }
    }
}
