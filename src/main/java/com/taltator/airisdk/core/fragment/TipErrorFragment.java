/*
 * Error page that shows the code and message from its arguments and sends every exit through
 * onBackPressed. That method closes all SDK screens. It then logs out with the code when TipUtil
 * classes the code as a logout error; otherwise it hands the stored result map to the game through
 * SdkCallBackManager.
 */
package com.taltator.airisdk.core.fragment;

import android.view.View;
import android.widget.TextView;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.model.SdkCallBackManager;
import com.taltator.airisdk.core.plugins.PluginManage;
import com.taltator.airisdk.core.utils.TipUtil;

import java.util.HashMap;

/**
 * Full-screen error page ("code:msg"). Confirming (or going back) closes the SDK screens and
 * then logs out for session errors, otherwise sends TipErrorFragmentMap to the game.
 */
public class TipErrorFragment extends AbsFragment {

    private int code;
    private HashMap<String, Object> map;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_tip_error;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initView(View view) {
        code = getArguments().getInt("TipErrorFragmentCode");
        // Read back as a HashMap so it can be passed unchanged to the callback in onBackPressed.
        map = (HashMap<String, Object>) getArguments().getSerializable("TipErrorFragmentMap");
        ((TextView) view.findViewById(R.id.tv_tip_error_text)).setText(code + ":" + getArguments().getString("TipErrorFragmentMsg"));
        view.findViewById(R.id.btn_tip_error_confirm).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // The screens close first, so the logout or the game callback runs with no SDK screen left
        // open.
        FragmentOperateManager.getInstance().closeAllFragment();
        if (TipUtil.isLogOutError(code)) {
            PluginManage.loadCoreComponent().logOut(code);
        } else {
            SdkCallBackManager.getCallBack(map).onCallBack(map);
        }
    }
}
