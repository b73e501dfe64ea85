package com.taltator.airisdk.core.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.taltator.airisdk.core.R;

import java.util.HashMap;

/**
 * Transparent host over the game for SDK dialogs and fragments. The item to show is kept before
 * the activity starts and taken in onCreate by the id its intent carries.
 */
public class BackgroundAct extends Activity {

    private static final HashMap<Integer, Object> PENDING = new HashMap<>();
    private static int lastId;

    public static void showDialogFragment(Activity activity, NullFragment.DialogFragmentCallback callback) {
        start(activity, callback);
    }

    public static void showFragment(Activity activity, AbsFragment fragment) {
        start(activity, fragment);
    }

    private static void start(Activity activity, Object item) {
        PENDING.put(++lastId, item);
        activity.startActivity(new Intent(activity, BackgroundAct.class).putExtra("pending", lastId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored fragments would lack their callbacks, so nothing is restored.
        super.onCreate(null);
        setContentView(R.layout.activity_container);
        FragmentOperateManager.getInstance().register(this);
        Object item = PENDING.remove(getIntent().getIntExtra("pending", 0));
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
