package com.taltator.airisdk.core.fragment;

import android.app.Activity;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.config.MyActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts SDK screens into the live SDK host (the newest BackgroundAct or LoginActivity that is not
 * finishing); without one, a BackgroundAct is started over the current activity.
 */
public class FragmentOperateManager {

    private static final FragmentOperateManager INSTANCE = new FragmentOperateManager();

    private final List<Activity> hosts = new ArrayList<>();

    private FragmentOperateManager() {
    }

    public static FragmentOperateManager getInstance() {
        return INSTANCE;
    }

    void register(Activity host) {
        hosts.add(host);
    }

    void unregister(Activity host) {
        hosts.remove(host);
    }

    private Activity liveHost(Class<?> type) {
        for (int i = hosts.size() - 1; i >= 0; i--) {
            Activity host = hosts.get(i);
            if (!host.isFinishing() && type.isInstance(host)) {
                return host;
            }
        }
        return null;
    }

    /**
     * Replaces the current screen; back returns to it.
     */
    public void replaceFragment(AbsFragment fragment) {
        show(fragment, true, true);
    }

    /**
     * Puts the screen on top of the current one; back returns to it.
     */
    public void addFragment(AbsFragment fragment) {
        show(fragment, false, true);
    }

    /**
     * Replaces the current screen without a back entry.
     */
    public void replaceFragmentNotBack(AbsFragment fragment) {
        show(fragment, true, false);
    }

    private void show(AbsFragment fragment, boolean replace, boolean back) {
        Activity host = liveHost(Activity.class);
        if (host == null) {
            BackgroundAct.showFragment(MyActivityManager.getInstance().getCurrentActivity(), fragment);
        } else {
            commit(host, fragment, replace, back);
        }
    }

    private void commit(Activity host, AbsFragment fragment, boolean replace, boolean back) {
        android.app.FragmentTransaction transaction = host.getFragmentManager().beginTransaction();
        if (replace) {
            transaction.replace(R.id.fl_container, fragment);
        } else {
            transaction.add(R.id.fl_container, fragment);
        }
        if (back) {
            transaction.addToBackStack(null);
        }
        // The host may have saved its state already (e.g. paused under a system dialog).
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the screen of the live LoginActivity (back returns to it), or opens a new one.
     */
    public void replaceFragmentLogin(LoginFragment fragment) {
        Activity host = liveHost(LoginActivity.class);
        if (host == null) {
            LoginActivity.showFragment(MyActivityManager.getInstance().getCurrentActivity(), fragment);
        } else {
            commit(host, fragment, true, true);
        }
    }

    /**
     * Closes every SDK screen by finishing the live hosts.
     */
    public void closeAllFragment() {
        for (Activity host : new ArrayList<>(hosts)) {
            host.finish();
        }
    }
}
