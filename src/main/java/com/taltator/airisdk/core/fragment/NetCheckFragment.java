/*
 * Network diagnostic screen. check() collects the detection addresses from NetCheckComponent's
 * local init settings, plus the optional game server URL argument. It runs the component's check
 * over them, draws one coloured row per result, and then reports the results together with the
 * game server URL. The retry button runs check() again; it stays disabled from the start of a run
 * until the report succeeds or fails, so retry cannot start overlapping runs. Results that arrive
 * after the fragment is detached are dropped by the isAdded guards.
 */
package com.taltator.airisdk.core.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.model.NetReportEntity;
import com.taltator.airisdk.core.model.NetWorkReportReq;
import com.taltator.airisdk.core.model.SettingEntity;
import com.taltator.airisdk.core.net.LoginCallBack;
import com.taltator.airisdk.core.net.NetResponseMod;
import com.taltator.airisdk.core.plugins.net.NetCheckComponent;

import java.util.ArrayList;

/**
 * The network test screen: checks the configured addresses and the game server URL
 * ("GameServerUrl"), lists each result and reports them to the server. Close shuts only this
 * screen when "onlyCloseThis" is true, else every SDK screen.
 */
public class NetCheckFragment extends AbsFragment {
    private TextView tvStatus;
    private LinearLayout llList;
    private Button btnRetry;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_net_check;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        tvStatus = view.findViewById(R.id.net_check_status);
        llList = view.findViewById(R.id.net_check_list);
        btnRetry = view.findViewById(R.id.net_check_retry);
        btnRetry.setOnClickListener(v -> check());
        view.findViewById(R.id.net_check_close).setOnClickListener(v -> {
            if (getArguments() != null && getArguments().getBoolean("onlyCloseThis")) {
                onBackPressed();
            } else {
                FragmentOperateManager.getInstance().closeAllFragment();
            }
        });
        check();
    }

    private void check() {
        // A missing argument bundle or missing key becomes "", which the isEmpty test below treats
        // as no game server URL.
        final String gameServerUrl = getArguments() == null ? "" : getArguments().getString("GameServerUrl", "");
        ArrayList<String> addresses = new ArrayList<>();
        SettingEntity.DetectionAddress detection = NetCheckComponent.getInstance().getLocalInitUrl();
        if (detection != null && detection.ADDRESS != null) {
            addresses.addAll(detection.ADDRESS);
        }
        if (!TextUtils.isEmpty(gameServerUrl)) {
            addresses.add(gameServerUrl);
        }
        // Rows are cleared before the empty check, so a retry that finds no addresses also wipes
        // the previous results.
        llList.removeAllViews();
        // With nothing to test, the run returns before retry is disabled, so the button stays
        // usable.
        if (addresses.isEmpty()) {
            tvStatus.setText(R.string.net_check_no_address);
            return;
        }
        btnRetry.setEnabled(false);
        tvStatus.setText(R.string.net_check_checking);
        NetCheckComponent.getInstance().check(addresses, results -> {
            // The callback can arrive after the user has closed the screen, and getString and
            // getResources need an attached fragment.
            if (!isAdded()) {
                return;
            }
            for (NetWorkReportReq.ResultBean result : results) {
                TextView row = new TextView(mActivity);
                row.setPadding(0, 12, 0, 12);
                // Each row puts the address and the elapsed milliseconds into the ok or the failed
                // template. For example, a reachable address answering in 35 ms uses
                // net_check_result_ok with those two arguments.
                row.setText(getString(result.isReachable() ? R.string.net_check_result_ok : R.string.net_check_result_failed,
                        result.getAddress(), result.getMillis()));
                row.setTextColor(getResources().getColor(result.isReachable() ? R.color.net_check_ok : R.color.net_check_failed));
                llList.addView(row);
            }
            NetCheckComponent.getInstance().report(mActivity, gameServerUrl, results, new LoginCallBack<NetReportEntity>() {
                @Override
                public void onSuccess(NetResponseMod<NetReportEntity> mod) {
                    if (isAdded()) {
                        // A successful report without data still counts as sent; the shown ID is
                        // then empty.
                        tvStatus.setText(getString(R.string.net_check_reported, mod.data == null ? "" : mod.data.getID()));
                        btnRetry.setEnabled(true);
                    }
                }

                @Override
                public void onFail(NetResponseMod<NetReportEntity> mod) {
                    if (isAdded()) {
                        tvStatus.setText(getString(R.string.net_check_report_failed, mod.code));
                        btnRetry.setEnabled(true);
                    }
                }
            });
        });
    }
}
