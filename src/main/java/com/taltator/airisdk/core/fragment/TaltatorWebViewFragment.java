/*
 * Hosts a WebView whose arguments set the title, the back button, the URL and a WEBVIEW_TYPE that
 * decides how the screen ends. Every navigation passes through onNavigate, which intercepts the
 * result URLs of the recovery and pay types. Closing, by the close icon or by back with no page
 * history left, goes through close(), which reports the no-result outcome for each typed screen.
 * The callback for the type has to be set before the page can end, because close and onNavigate
 * call it directly.
 */
package com.taltator.airisdk.core.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.taltator.airisdk.core.R;
import com.taltator.airisdk.core.TaltaTorSDK;
import com.taltator.airisdk.core.config.SdkConfig;
import com.taltator.airisdk.core.model.SdkCallBackManager;
import com.taltator.airisdk.core.model.TaltatorLogEventCommonPay;
import com.taltator.airisdk.core.plugins.PluginManage;
import com.taltator.airisdk.core.plugins.analytics.IAnalyticsComponent;
import com.taltator.airisdk.core.plugins.callback.ResaultCallback;
import com.taltator.airisdk.core.plugins.third.BaseThirdChannel;
import com.taltator.airisdk.core.utils.ToUnityResult;

import java.util.HashMap;

/**
 * The SDK's in-app web page (WEBVIEW_URL under a title bar with back and close). WEBVIEW_TYPE adds
 * a result: KMC continues the login when closed; ACCOUNT_RECOVERY hands back the web login token
 * the page navigates to (a URL carrying token=), or "" when closed; PAY reports the GMO result the
 * page navigates to (…gmo/result?OrderNo=…&Code=N), or 200340 (cancelled) when closed.
 */
public class TaltatorWebViewFragment extends AbsFragment {
    /**
     * Used only by the KMC type; closing that screen continues the surrounding process.
     */
    private BaseThirdChannel.OnProcessCallback processCallback;
    /**
     * Receives the recovery token, or "" when the recovery page is closed.
     */
    private ResaultCallback resaultCallback;
    private WebView webView;

    public void setProcessCallback(BaseThirdChannel.OnProcessCallback processCallback) {
        this.processCallback = processCallback;
    }

    public void setResaultCallback(ResaultCallback resaultCallback) {
        this.resaultCallback = resaultCallback;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_taltator_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View view) {
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.tv_webview_title)).setText(args.getString("WEBVIEW_TITLE"));
        View back = view.findViewById(R.id.tv_webview_back);
        back.setVisibility(args.getBoolean("WEBVIEW_IS_SHOW_BACK") ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        view.findViewById(R.id.tv_webview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        webView = view.findViewById(R.id.wv_webview);
        // JavaScript and DOM storage are turned on for every page this view loads; the
        // SetJavaScriptEnabled lint warning is suppressed on the method.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL, so a caught result page
                // is never shown; false lets every other page load normally.
                return onNavigate(Uri.parse(url));
            }
        });
        webView.loadUrl(args.getString("WEBVIEW_URL"));
        // The first-login recovery page pops up once; after that login goes on without it.
        if (args.getBoolean("WEBVIEW_IS_AUTO_RECOVERY")) {
            SdkConfig.setAutoAccountRecovery(true);
        }
    }

    /**
     * Catches the result pages of the recovery and pay types; other pages load as usual.
     */
    private boolean onNavigate(Uri uri) {
        String type = getArguments().getString("WEBVIEW_TYPE");
        if ("WEBVIEW_TYPE_ACCOUNT_RECOVERY".equals(type) && !TextUtils.isEmpty(uri.getQueryParameter("token"))) {
            // finish runs before the token is handed on, so the web screen is already closing when
            // the callback runs.
            finish();
            resaultCallback.onResault(uri.getQueryParameter("token"));
            return true;
        }
        // Only the end of the path is matched, so any host works. For example,
        // …/pay/gmo/result?OrderNo=A1&Code=0 reports code 0 for order A1 and logs the purchase.
        if ("WEBVIEW_TYPE_PAY".equals(type) && uri.getPath() != null && uri.getPath().endsWith("gmo/result")) {
            finish();
            int code = Integer.parseInt(uri.getQueryParameter("Code"));
            sendPayResult(code, uri.getQueryParameter("OrderNo"));
            // Code 0 means success, and only then is the purchase logged.
            if (code == 0) {
                logPurchase(uri.getQueryParameter("OrderNo"));
            }
            return true;
        }
        return false;
    }

    /**
     * Back goes through the page's history first, then closes.
     */
    @Override
    public void onBackPressed() {
        // webView is null until initView has run, so back pressed before then closes the screen
        // directly.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    /**
     * Closed by the user: the typed pages report that no result came.
     */
    private void close() {
        finish();
        String type = getArguments().getString("WEBVIEW_TYPE");
        if ("WEBVIEW_TYPE_KMC".equals(type)) {
            processCallback.onProcessNext();
        } else if ("WEBVIEW_TYPE_ACCOUNT_RECOVERY".equals(type)) {
            resaultCallback.onResault("");
        } else if ("WEBVIEW_TYPE_PAY".equals(type)) {
            // Cancellation uses the OrderId argument, since no result URL supplied an OrderNo.
            sendPayResult(200340, getArguments().getString("OrderId"));
        }
    }

    private void sendPayResult(int code, String orderId) {
        // Starts from ToUnityResult's pay-result map and fills in the code, message, order id and
        // the caller's ExtraData. The same map both selects the callback and is its payload.
        HashMap<String, Object> map = ToUnityResult.buildPayResult();
        map.put("R_CODE", code);
        // Non-zero codes, including the 200340 cancel, get their text from
        // TaltaTorSDK.queryErrorMsg.
        map.put("R_MSG", code == 0 ? "success" : TaltaTorSDK.queryErrorMsg(mActivity, code));
        map.put("ORDER_ID", orderId);
        map.put("EXTRA_DATA", getArguments().getString("ExtraData"));
        SdkCallBackManager.getCallBack(map).onCallBack(map);
    }

    private void logPurchase(String orderId) {
        // Analytics is optional; without a loaded component no purchase event is sent.
        IAnalyticsComponent analytics = PluginManage.loadAnalyticsComponent();
        if (analytics == null) {
            return;
        }
        Bundle args = getArguments();
        // The double price argument is sent as String.valueOf text. For example, 4.99 becomes
        // "4.99", and a missing key gives "0.0".
        String price = String.valueOf(args.getDouble("ProductPrice"));
        TaltatorLogEventCommonPay commonPay = new TaltatorLogEventCommonPay();
        commonPay.setOrder_no(orderId);
        commonPay.setProduct_id(args.getString("GameProductId"));
        commonPay.setProduct_name(args.getString("ProductName"));
        commonPay.setAmount(price);
        commonPay.setCurrency(args.getString("CurrencyCode"));
        commonPay.setPartner(args.getString("Payment_Partner"));
        analytics.purchase(orderId, args.getString("CurrencyCode"), price, args.getString("ExtraData"), false, commonPay);
    }
}
