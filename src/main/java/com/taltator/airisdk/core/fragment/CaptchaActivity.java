/*
 * Hosts the captcha page in a full-screen WebView with JavaScript on and a bridge object
 * registered as CaptchaBridge. The page's result string is passed back unchanged, and the activity
 * then closes.
 */
package com.taltator.airisdk.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taltator.airisdk.core.config.SdkConfig;

/**
 * Shows the server's captcha page. The page calls CaptchaBridge.onResult(json) with the solved
 * CaptchaEntity, which is returned as RESULT_OK under CAPTCHA_ENTITY.
 */
public class CaptchaActivity extends Activity {

    public static final int CAPTCHA_RESULT = 10086;
    public static final String CAPTCHA_ENTITY = "CAPTCHA_ENTITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onResult(String json) {
                // Bridge methods are called on a WebView background thread, so setting the result
                // and finishing are moved to the UI thread.
                runOnUiThread(() -> {
                    setResult(RESULT_OK, new Intent().putExtra(CAPTCHA_ENTITY, json));
                    finish();
                });
            }
        }, "CaptchaBridge");
        webView.loadUrl(SdkConfig.getSdkUrl() + "captcha");
    }
}
