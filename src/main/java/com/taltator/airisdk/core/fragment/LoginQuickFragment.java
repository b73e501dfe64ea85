/*
 * Quick-login screen built from the current user's saved login entries. Each entry becomes a row
 * that, when tapped, resumes that session through CoreComponent.sessionLogin with its platform,
 * uid and token. The other-methods button replaces this screen with the guest screen or the email
 * screen, depending on UserConfig.isGuestDefaultLogin.
 */
package com.taltator.airisdk.core.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.config.UserConfig;
import com.taltator.airisdk.core.model.LoginQuickItem;
import com.taltator.airisdk.core.plugins.core.CoreComponent;

/**
 * Login screen listing the accounts used on this device: a tap opens that account's session;
 * a button leads to the other login methods.
 */
public class LoginQuickFragment extends LoginFragment {

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_login_quick;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The saved accounts are a login screen wherever they show, also after a declined agreement.
        LoginActivity.isDestroyCallBcak = true;
        lineTitle.setVisibility(View.VISIBLE);
        ivTitle.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.login_quick_title);
        LinearLayout list = view.findViewById(R.id.ll_quick_list);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // There is one row per value of the saved map, in the map's iteration order; an empty map
        // leaves only the other-methods button on the screen.
        for (final LoginQuickItem item : UserConfig.getCurrentUser().getLoginQuick().values()) {
            // attachToRoot is false, so the row gets the list's layout params but is attached only
            // by the addView call below.
            TextView row = (TextView) inflater.inflate(R.layout.item_login_quick, list, false);
            // Platform 0 marks a guest entry, which gets the guest name template and the guest
            // icon; any other platform shows the stored name with the account icon.
            row.setText(item.platform == 0 ? getString(R.string.login_guest_name, item.name) : item.name);
            row.setCompoundDrawablesWithIntrinsicBounds(item.platform == 0 ? R.drawable.icon_login_guest : R.drawable.icon_login_account, 0, 0, 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoreComponent.getInstance().sessionLogin(mActivity, item.platform, item.uid, item.token);
                }
            });
            list.addView(row);
        }
        view.findViewById(R.id.btn_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentOperateManager.getInstance().replaceFragmentLogin(UserConfig.isGuestDefaultLogin() ? new LoginGuestFragment() : new LoginEmailFragment());
            }
        });
    }
}
