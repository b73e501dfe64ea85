package com.taltator.airisdk.core.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.taltator.airisdk.core.R;

import java.util.ArrayDeque;

/**
 * Transparent host over the game for SDK dialogs and fragments. The item to show is queued
 * before the activity starts and taken in onCreate (one item per started host).
 */
public class BackgroundAct extends Activity {

    private static final ArrayDeque<Object> PENDING = new ArrayDeque<>();

    public static void showDialogFragment(Activity activity, NullFragment.DialogFragmentCallback callback) {
        PENDING.add(callback);
        activity.startActivity(new Intent(activity, BackgroundAct.class));
    }

    public static void showFragment(Activity activity, AbsFragment fragment) {
        PENDING.add(fragment);
        activity.startActivity(new Intent(activity, BackgroundAct.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored fragments would lack their callbacks, so nothing is restored.
        super.onCreate(null);
        setContentView(R.layout.activity_container);
        FragmentOperateManager.getInstance().register(this);
        Object item = PENDING.poll();
        if (item instanceof AbsFragment) {
            getFragmentManager().beginTransaction().add(R.id.fl_container, (AbsFragment) item).commitAllowingStateLoss();
        } else if (item instanceof NullFragment.DialogFragmentCallback) {
            ((NullFragment.DialogFragmentCallback) item).onShowDialogFragment(this);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment instanceof AbsFragment) {
            ((AbsFragment) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes every screen of this host, i.e. the host itself.
     */
    public void closeAllFragment() {
        finish();
    }

    @Override
    protected void onDestroy() {
        FragmentOperateManager.getInstance().unregister(this);
        super.onDestroy();
    }
}
