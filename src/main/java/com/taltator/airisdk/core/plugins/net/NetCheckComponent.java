package com.taltator.airisdk.core.plugins.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taltator.airisdk.core.base.BaseUserService;
import com.taltator.airisdk.core.config.MyActivityManager;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.model.NetReportEntity;
import com.taltator.airisdk.core.model.NetWorkReportReq;
import com.taltator.airisdk.core.model.SettingEntity;
import com.taltator.airisdk.core.net.LoginCallBack;
import com.taltator.airisdk.core.net.NetResponseMod;
import com.taltator.airisdk.core.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The network check: times a plain HTTP GET to each address (any HTTP answer counts as reachable)
 * and reports the results to the server. autoCheck runs it in the background on the addresses of
 * the stored settings and reports only when one of them fails.
 */
public class NetCheckComponent {
    private static final int TIMEOUT_MS = 5000;
    private static NetCheckComponent instance;
    private boolean autoChecking;

    /** Receives the result of every address, in order, on the main thread. */
    public interface OnCheckCallback {
        void onChecked(ArrayList<NetWorkReportReq.ResultBean> results);
    }

    public static NetCheckComponent getInstance() {
        if (instance == null) {
            instance = new NetCheckComponent();
        }
        return instance;
    }

    /**
     * The network check settings stored from the server, null when none are stored.
     */
    public SettingEntity.DetectionAddress getLocalInitUrl() {
        return SdkConfig.getDetectionAddress();
    }

    /**
     * Checks the stored addresses unless a check is running; failures are reported.
     */
    public void autoCheck() {
        SettingEntity.DetectionAddress detection = getLocalInitUrl();
        if (autoChecking || detection == null || detection.ADDRESS == null || detection.ADDRESS.isEmpty()) {
            return;
        }
        autoChecking = true;
        check(detection.ADDRESS, new OnCheckCallback() {
            @Override
            public void onChecked(ArrayList<NetWorkReportReq.ResultBean> results) {
                autoChecking = false;
                for (NetWorkReportReq.ResultBean result : results) {
                    if (!result.isReachable()) {
                        report(MyActivityManager.getInstance().getCurrentActivity(), "", results, new LoginCallBack<NetReportEntity>() {
                            @Override
                            public void onSuccess(NetResponseMod<NetReportEntity> mod) {
                                LogUtil.i("autoCheck reported");
                            }

                            @Override
                            public void onFail(NetResponseMod<NetReportEntity> mod) {
                                LogUtil.e("autoCheck report failed: " + mod.code);
                            }
                        });
                        return;
                    }
                }
            }
        });
    }

    /**
     * Checks the addresses one after another on a background thread.
     */
    public void check(final List<String> addresses, final OnCheckCallback callback) {
        final ArrayList<String> list = new ArrayList<>(addresses);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<NetWorkReportReq.ResultBean> results = new ArrayList<>();
                for (String address : list) {
                    results.add(probe(address));
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onChecked(results);
                    }
                });
            }
        }, "NetCheck").start();
    }

    /**
     * Sends the results (and the game server URL, "" if none) to the server.
     */
    public void report(Activity activity, String gameServerUrl, ArrayList<NetWorkReportReq.ResultBean> results,
                       LoginCallBack<NetReportEntity> callBack) {
        NetWorkReportReq req = new NetWorkReportReq();
        req.setGameServerUrl(gameServerUrl == null ? "" : gameServerUrl);
        req.setResults(results);
        new BaseUserService().networkReport(activity, req, callBack);
    }

    /** An address without a scheme is taken as http. */
    private static NetWorkReportReq.ResultBean probe(String address) {
        long start = System.nanoTime();
        boolean reachable;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address.contains("://") ? address : "http://" + address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(false);
            reachable = connection.getResponseCode() > 0;
        } catch (Exception e) {
            LogUtil.e("NetCheck " + address + " failed: " + e);
            reachable = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new NetWorkReportReq.ResultBean(address, reachable, (System.nanoTime() - start) / 1000000);
    }
}
