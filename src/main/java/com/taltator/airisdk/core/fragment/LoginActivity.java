package com.taltator.airisdk.core.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.model.SdkCallBackManager;
import com.taltator.airisdk.core.utils.ToUnityResult;

import java.util.HashMap;

/**
 * Host of the login screens. Closing it while isDestroyCallBcak is set reports a cancelled login
 * (101601) to the game.
 */
public class LoginActivity extends Activity {

    /**
     * True while the login UI is open and no login has succeeded yet.
     */
    public static boolean isDestroyCallBcak;

    /** Screens waiting for their host, by the id its intent carries. */
    private static final HashMap<Integer, LoginFragment> PENDING = new HashMap<>();
    private static int lastId;

    public static void showFragment(Activity activity, LoginFragment fragment) {
        PENDING.put(++lastId, fragment);
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("pending", lastId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored fragments would lack their callbacks, so nothing is restored.
        super.onCreate(null);
        setContentView(R.layout.activity_container);
        FragmentOperateManager.getInstance().register(this);
        LoginFragment fragment = PENDING.remove(getIntent().getIntExtra("pending", 0));
        if (fragment != null) {
            getFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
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
     * Every way of closing the login UI (back press without a back entry, a close button,
     * closeAllFragment) ends here.
     */
    @Override
    public void finish() {
        super.finish();
        reportCancel(this);
    }

    @Override
    protected void onDestroy() {
        FragmentOperateManager.getInstance().unregister(this);
        if (isFinishing()) {
            reportCancel(this);
        }
        super.onDestroy();
    }

    /**
     * Reports the cancelled login once, while isDestroyCallBcak is set.
     */
    public static void reportCancel(Context context) {
        if (!isDestroyCallBcak) {
            return;
        }
        isDestroyCallBcak = false;
        HashMap<String, Object> map = ToUnityResult.buildLoginResult(-1);
        map.put("R_CODE", 101601);
        map.put("R_MSG", TaltaTorSDK.queryErrorMsg(context, 101601));
        SdkCallBackManager.getCallBack(map).onCallBack(map);
    }
}
